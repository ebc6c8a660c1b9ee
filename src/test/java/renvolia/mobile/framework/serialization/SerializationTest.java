package renvolia.mobile.framework.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.json.me.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Server replies and request parameters through JSONSerializer, the way CommMgr reads and writes
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class SerializationTest
{
	private static String envelope(String result)
	{
		return "{\"d\":{\"__type\":\"Renvolia.Web.Common.OpResponse\",\"ErrorCode\":0,\"ErrorMessage\":\"\",\"Result\":" + result + "}}";
	}

	@Test
	public void layoutWithComposites()
	{
		String layout = "{\"Layout\":{\"I\":900001,\"C\":1,\"S\":0,\"N\":\"Home\",\"O\":\"P\",\"R\":2,\"SL\":0,\"T\":0,"
				+ "\"M\":\"2024-01-01\",\"V\":0,\"TP\":1,"
				+ "\"SC\":[{\"CompositeType\":4,\"Visible\":1,\"Ordinal\":0,\"ConditionKey\":null},"
				+ "{\"CompositeType\":1,\"Visible\":1,\"Ordinal\":1,\"ConditionKey\":\"a=1\"}],\"DC\":[]},"
				+ "\"Composites\":["
				+ "{\"Composite\":{\"CompositeType\":4,\"DataSource\":900101,\"Name\":\"Menu\",\"Style\":0},"
				+ "\"Meta\":{\"Menu\":{\"Style\":3,\"MenuCells\":[{\"MenuId\":1,\"MenuItemId\":7,\"Level\":0,\"Order\":1,\"Visible\":1}]},"
				+ "\"Items\":[{\"Id\":7,\"Name\":\"Sessions\",\"ItemKey\":\"SESSIONS\",\"ItemData\":\"900011\",\"Type\":17}]}},"
				+ "{\"Composite\":{\"CompositeType\":1,\"DataSource\":700001,\"Style\":16,"
				+ "\"CompositeActions\":[{\"ActionId\":13000448,\"Context\":3,\"ConditionKey\":\"\",\"Position\":1}],"
				+ "\"CompositeData\":[{\"Name\":\"PageSize\",\"Value\":\"2\"}]},"
				+ "\"Meta\":{\"ObjectType\":23003,\"Fields\":[{\"D\":1,\"DV\":null,\"DE\":null,\"DP\":true,\"E\":1,\"GP\":0,\"I\":2301,"
				+ "\"II\":0,\"M\":true,\"N\":\"Title\",\"NP\":0,\"NPP\":null,\"O\":23003,\"OR\":0,\"P\":\"\",\"PN\":null,\"PA\":null,"
				+ "\"R\":0,\"S\":0,\"SL\":0,\"ST\":0,\"SS\":100,\"T\":1,\"VG\":0,\"VL\":0,\"VF\":0,\"V\":1}]},"
				+ "\"Actions\":[{\"Id\":13000448,\"Name\":\"Check In\",\"Mode\":2,\"MethodName\":\"CU_SESSION_CHECKIN\",\"Confirmation\":1}]}]}";
		DAOOpResponse reply = (DAOOpResponse)JSONSerializer.constructObjectFromWebResponse(envelope(layout), "DAOADTLayout");
		DAOADTLayout adt = (DAOADTLayout)reply.Result;

		assertEquals(900001, adt.Layout.Id);
		assertEquals(2, adt.Layout.StaticCells.length);
		assertEquals(900001, adt.Layout.StaticCells[1].LayoutId);
		assertEquals("a=1", adt.Layout.StaticCells[1].ConditionKey);
		assertEquals(1, adt.Layout.LayoutType);

		DAOADTMenu menu = (DAOADTMenu)adt.Composites[0].Meta;
		assertEquals(3, menu.Menu.Style);
		assertEquals("900011", menu.Items.get(Integer.toString(menu.Menu.MenuCells[0].MenuItemId)).ItemData);

		DAOADTGroup group = (DAOADTGroup)adt.Composites[1].Meta;
		assertEquals(23003, group.ObjectType);
		assertEquals(2301, group.Fields[0].Id);
		assertTrue(group.Fields[0].Mandatory);
		assertEquals(13000448, adt.Composites[1].Composite.CompositeActions[0].ActionId);
		assertEquals("2", adt.Composites[1].Composite.CompositeData[0].Value);
		assertEquals("CU_SESSION_CHECKIN", adt.Composites[1].Actions[0].MethodName);
	}

	@Test
	public void envelopeCarriesErrorOrTypedResult()
	{
		DAOOpResponse error = (DAOOpResponse)JSONSerializer.constructObjectFromWebResponse(
				"{\"d\":{\"__type\":\"Renvolia.Web.Common.OpResponse\",\"ErrorCode\":-100,\"ErrorMessage\":\"Invalid user.\",\"Result\":null}}",
				"DAOAuthResult");
		assertEquals(-100, error.ErrorCode);
		assertEquals("Invalid user.", error.ErrorMessage);
		assertNull(error.Result);

		DAOOpResponse number = (DAOOpResponse)JSONSerializer.constructObjectFromWebResponse(envelope("17"), "Integer");
		assertEquals(Integer.valueOf(17), number.Result);

		DAOOpResponse auth = (DAOOpResponse)JSONSerializer.constructObjectFromWebResponse(
				envelope("{\"ErrorCode\":0,\"Token\":\"t-1\",\"UserId\":501,\"LoggedIn\":1,\"NextLayoutId\":900010}"), "DAOAuthResult");
		DAOAuthResult result = (DAOAuthResult)auth.Result;
		assertEquals("t-1", result.Token);
		assertEquals(900010, result.NextLayoutId);

		DAOOpResponse op = (DAOOpResponse)JSONSerializer.constructObjectFromWebResponse(
				envelope("{\"Error\":-1,\"Message\":\"\",\"PropError\":[{\"Name\":\"Title\",\"Error\":-1001}]}"), "DAOOpResult");
		DAOOpResult opResult = (DAOOpResult)op.Result;
		assertEquals(-1, opResult.Error);
		assertEquals(-1001, opResult.PropError[0].Error);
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
		assertEquals("a.2301", ((DAOPropertyData)second.DataList.elementAt(0)).getUId());

		Object[] objects = (Object[])((DAOOpResponse)JSONSerializer.constructObjectFromWebResponse(
				envelope("[{\"InstanceId\":5,\"ObjectType\":12000116,\"DataList\":[]}]"), "DAOIDM")).Result;
		assertEquals(5, ((DAOInstanceData[])objects)[0].InstanceId);
	}

	@Test
	public void requestParametersAsJson() throws Exception
	{
		DAOInstanceData record = new DAOInstanceData();
		record.InstanceId = 206;
		record.DataList = new Vector();
		record.DataList.addElement(new DAOPropertyData(2300305, "", "ada@example.org"));
		JSONObject json = new JSONObject(record.toJSONString());
		assertEquals(206, json.getInt("InstanceId"));
		assertEquals("ada@example.org", new JSONObject(new org.json.JSONObject(json.toString()).getJSONArray("DataList").get(0).toString()).getString("Value"));

		DAOFilterRunInfo run = new DAOFilterRunInfo();
		run.FilterId = 700001;
		run.ConditionValues = new Vector();
		DAOFilterConditionValue condition = new DAOFilterConditionValue();
		condition.Ordinal = 1;
		condition.Value = "%heart%";
		run.ConditionValues.addElement(condition);
		run.PageInfo = new DAOFilterPageInfo();
		run.PageInfo.PageNumber = 2;
		run.PageInfo.PageSize = 2;
		org.json.JSONObject sent = new org.json.JSONObject(run.toJSONString());
		assertEquals(700001, sent.getInt("FilterId"));
		assertEquals("%heart%", sent.getJSONArray("ConditionValues").getJSONObject(0).getString("Value"));
		assertEquals(2, sent.getJSONObject("PageInfo").getInt("PageNumber"));
	}
}
