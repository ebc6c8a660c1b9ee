package renvolia.mobile.framework;

import java.util.Vector;

import renvolia.mobile.framework.common.FilterConditionQuery;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * The local (SQLite) form of the server's filters, read from the event's cFilter table: the
 * filter's SQL, its section SQL and where-clause for indexed lists, its field group, and whether
 * it may run offline.
 */
public class OfflineHelper
{
	public String getLocalSQL(int filterId)
	{
		return null; // TODO(impl)
	}

	public DAOADTGroup getGroup(int filterId)
	{
		return null; // TODO(impl)
	}

	public String getSectionSQL(int filterId)
	{
		return null; // TODO(impl)
	}

	public String getSectionWhereSQL(int filterId)
	{
		return null; // TODO(impl)
	}

	public boolean IsLocal(int filterId)
	{
		return false; // TODO(impl)
	}

	/** The filter's cFilter row allows it to run offline (AllowOffline 1), in the current event's store (the master's when none is current). */
	public boolean AllowOffline(int filterId)
	{
		int eventId = Application.getCurrentEventId() > 0 ? Application.getCurrentEventId() : Application.getMasterEventId();
		DAOInstanceData rows = StoreMgr.getDevStore(eventId).getRowsForRawSQL(
				"SELECT AllowOffline FROM cFilter WHERE Id = ?", new String[] { Integer.toString(filterId) });
		return "1".equals(Utilities.getValuefromInstanceData(rows, 0, 0, "0"));
	}

	/** The condition values' texts, in order. */
	public Vector conditionValuesToVector(Vector conditionValues)
	{
		return new Vector(); // TODO(impl)
	}

	public void setConditionQueryInfo(int filterId, FilterConditionQuery[] queries)
	{
		// TODO(impl)
	}
}
