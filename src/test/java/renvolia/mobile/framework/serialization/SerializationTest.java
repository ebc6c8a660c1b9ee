/*
 * Feeds JSON server replies to JSONSerializer.constructObjectFromWebResponse and checks the
 * objects it builds: records become nested DAOInstanceData with their property paths kept in each
 * DAOPropertyData's unique id, and a "DAOIDM" reply's Result becomes an array of DAOInstanceData.
 */
package renvolia.mobile.framework.serialization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Server replies through JSONSerializer, the way CommMgr reads them: the parts no server test
 * reaches (a property's path in its unique id, the DAOIDM wrapper of CU_GET_MOBJECTS_ID).
 */
@RunWith(RobolectricTestRunner.class)
public class SerializationTest
{
	private static String envelope(String result)
	{
		// Wraps a result in the "d" envelope with ErrorCode 0, so each test only writes the Result
		// part.
		return "{\"d\":{\"__type\":\"Renvolia.Web.Common.OpResponse\",\"ErrorCode\":0,\"ErrorMessage\":\"\",\"Result\":" + result + "}}";
	}

	@Test
	public void recordsAsInstanceData()
	{
		String rows = "{\"InstanceId\":0,\"ObjectType\":0,\"RecordList\":["
				+ "{\"InstanceId\":11,\"ObjectType\":23003,\"DataList\":[{\"Id\":2301,\"Path\":\"\",\"Value\":\"Heart\"}]},"
				+ "{\"InstanceId\":12,\"ObjectType\":23003,\"DataList\":[{\"Id\":2301,\"Path\":\"a\",\"Value\":\"Lung\"}]}]}";
		DAOInstanceData data = (DAOInstanceData)((DAOOpResponse)JSONSerializer.constructObjectFromWebResponse(envelope(rows), "DAOInstanceData")).Result;
		assertEquals(2, data.RecordList.size());
		DAOInstanceData second = (DAOInstanceData)data.RecordList.elementAt(1);
		assertEquals(12, second.InstanceId);
		// Path "a" and Id 2301 give the unique id "a.2301".
		assertEquals("a.2301", ((DAOPropertyData)second.DataList.elementAt(0)).getUId());

		// For "DAOIDM" the Result is an array that casts to DAOInstanceData[].
		Object[] objects = (Object[])((DAOOpResponse)JSONSerializer.constructObjectFromWebResponse(
				envelope("[{\"InstanceId\":5,\"ObjectType\":12000116,\"DataList\":[]}]"), "DAOIDM")).Result;
		assertEquals(5, ((DAOInstanceData[])objects)[0].InstanceId);
	}
}
