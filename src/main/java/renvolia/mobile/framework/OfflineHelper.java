package renvolia.mobile.framework;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONObject;

import renvolia.mobile.framework.common.FilterConditionQuery;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.JSONSerializer;

/**
 * The local (SQLite) form of the server's filters, read from the event's cFilter table: the
 * filter's SQL, its section SQL and where-clause for indexed lists, its field group, and whether
 * it may run offline. The definitions are the same in every event; they are read from the
 * current event's store, else from the master's, and kept until the next sync (refresh).
 */
public class OfflineHelper
{
	/** One cFilter row; exists is false when no store has the filter. */
	private static class LocalFilter
	{
		boolean exists;
		String localSql;
		String sectionSql;
		String sectionWhereSql;
		boolean allowOffline;
		DAOADTGroup group;
	}

	private final Hashtable _filters = new Hashtable();
	private final Hashtable _queries = new Hashtable();

	/**
	 * Reads a filter once and caches it, missing filters too, so an unknown id is not queried
	 * again until refresh.
	 */
	private LocalFilter filter(int filterId)
	{
		Integer key = Integer.valueOf(filterId);
		LocalFilter f = (LocalFilter)_filters.get(key);
		if (f != null)
			return f;
		f = new LocalFilter();
		String sql = "SELECT LocalSql, SectionSql, SectionWhereSql, AllowOffline, GroupJson FROM cFilter WHERE Id = ?";
		String[] params = new String[] { Integer.toString(filterId) };
		DAOInstanceData rows = null;
		int current = Application.getCurrentEventId();
		// An id of 0 or less means no event is open, and only the master store is asked.
		if (current > 0)
			rows = StoreMgr.getDevStore(current).getRowsForRawSQL(sql, params);
		// The master is asked only when the current event has no row, and never twice when the
		// current event is the master.
		if ((rows == null || rows.RecordList.size() == 0) && Application.getMasterEventId() > 0 && current != Application.getMasterEventId())
			rows = StoreMgr.getDevStore(Application.getMasterEventId()).getRowsForRawSQL(sql, params);
		if (rows != null && rows.RecordList.size() > 0)
		{
			f.exists = true;
			f.localSql = Utilities.getValuefromInstanceData(rows, 0, 0, null);
			f.sectionSql = Utilities.getValuefromInstanceData(rows, 0, 1, null);
			f.sectionWhereSql = Utilities.getValuefromInstanceData(rows, 0, 2, null);
			// A missing AllowOffline reads as "0", so the filter is not run offline.
			f.allowOffline = "1".equals(Utilities.getValuefromInstanceData(rows, 0, 3, "0"));
			String groupJson = Utilities.getValuefromInstanceData(rows, 0, 4, null);
			if (groupJson != null && groupJson.length() > 0)
			{
				try {
					f.group = (DAOADTGroup)JSONSerializer.constructObject(new JSONObject(groupJson), "DAOADTGroup");
				} catch (Exception e) {
					Trace.WriteInfo("OfflineHelper", "filter " + filterId + ": " + e.getMessage());
					RenvoliaException.InnerException(e);
				}
			}
		}
		_filters.put(key, f);
		return f;
	}

	/** Forgets the definitions read so far; a sync calls it after it replaced the tables. */
	public void refresh()
	{
		// Only the definitions are dropped; the query fragments kept in _queries stay.
		_filters.clear();
	}

	public String getLocalSQL(int filterId)
	{
		return filter(filterId).localSql;
	}

	public DAOADTGroup getGroup(int filterId)
	{
		return filter(filterId).group;
	}

	public String getSectionSQL(int filterId)
	{
		return filter(filterId).sectionSql;
	}

	public String getSectionWhereSQL(int filterId)
	{
		return filter(filterId).sectionWhereSql;
	}

	public boolean IsLocal(int filterId)
	{
		LocalFilter f = filter(filterId);
		// A filter whose row has no LocalSql does not count as local.
		return f.exists && f.localSql != null;
	}

	/** Whether the filter's local form may run while offline (cFilter.AllowOffline = 1). */
	public boolean AllowOffline(int filterId)
	{
		return filter(filterId).allowOffline;
	}

	/** The condition values' texts, in order; a condition without a value gives "". */
	public Vector conditionValuesToVector(Vector conditionValues)
	{
		Vector texts = new Vector();
		for (int i = 0; conditionValues != null && i < conditionValues.size(); i++)
		{
			String value = ((DAOFilterConditionValue)conditionValues.elementAt(i)).Value;
			texts.addElement(value == null ? "" : value);
		}
		return texts;
	}

	/** Keeps a list's query fragments per condition ordinal for the filter's local runs. */
	public void setConditionQueryInfo(int filterId, FilterConditionQuery[] queries)
	{
		// Passing null forgets the filter's fragments.
		if (queries == null)
			_queries.remove(Integer.valueOf(filterId));
		else
			_queries.put(Integer.valueOf(filterId), queries);
	}

	public FilterConditionQuery[] getConditionQueryInfo(int filterId)
	{
		return (FilterConditionQuery[])_queries.get(Integer.valueOf(filterId));
	}
}
