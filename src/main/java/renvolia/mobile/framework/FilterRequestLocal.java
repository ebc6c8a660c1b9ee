package renvolia.mobile.framework;

import java.util.Vector;
import java.util.regex.Pattern;

import renvolia.mobile.framework.common.FilterConditionQuery;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOFilterSortInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * Runs a filter's local SQL (OfflineHelper.getLocalSQL) on the event's store, its parameters
 * bound as values to @Pm1..@PmN in order. A column named InstanceId becomes the row's
 * InstanceId; the other values take the ids of the filter's group fields, in order.
 */
public class FilterRequestLocal
{
	/**
	 * Finds an "AS InstanceId" alias anywhere in the SQL, case-insensitive.
	 */
	private static final Pattern INSTANCE_COLUMN = Pattern.compile("(?i)\\bAS\\s+InstanceId\\b");

	/**
	 * params holds the parameter texts (or DAOFilterConditionValue) in order; an instance
	 * stands for its InstanceId.
	 */
	public static DAOInstanceData RunFilter(int filterId, Vector params, int eventId)
	{
		// Null params gives no values.
		String[] values = new String[params == null ? 0 : params.size()];
		for (int i = 0; i < values.length; i++)
		{
			Object p = params.elementAt(i);
			if (p instanceof DAOFilterConditionValue)
				values[i] = ((DAOFilterConditionValue)p).Value;
			else if (p instanceof DAOInstanceData)
				values[i] = Integer.toString(((DAOInstanceData)p).InstanceId);
			else
				values[i] = p == null ? null : p.toString();
		}
		return run(filterId, values, eventId);
	}

	/** The parameters are the values of the data's properties, in order. */
	public static DAOInstanceData RunFilter(int filterId, DAOInstanceData params, int eventId)
	{
		Vector list = params == null ? null : params.DataList;
		String[] values = new String[list == null ? 0 : list.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = ((DAOPropertyData)list.elementAt(i)).Value;
		return run(filterId, values, eventId);
	}

	/**
	 * Runs a list's filter on the device as the server would run it: condition values bound by
	 * ordinal to @Pm1..@PmN, the page's PageSize + 1 rows (the extra one tells there is more), the
	 * sort asked for. sql, when given, replaces the filter's local SQL (an indexed list's section).
	 */
	public static DAOInstanceData RunFilterInfo(DAOFilterRunInfo runInfo, String sql, int eventId)
	{
		int count = 0;
		Vector conditions = runInfo.ConditionValues;
		// The highest ordinal sets the number of values and gaps stay null, e.g. ordinals 1 and 3
		// give [v1, null, v3].
		for (int i = 0; conditions != null && i < conditions.size(); i++)
			count = Math.max(count, ((DAOFilterConditionValue)conditions.elementAt(i)).Ordinal);
		Vector values = new Vector();
		values.setSize(count);
		for (int i = 0; conditions != null && i < conditions.size(); i++)
		{
			DAOFilterConditionValue c = (DAOFilterConditionValue)conditions.elementAt(i);
			// Ordinals below 1 are ignored.
			if (c.Ordinal >= 1)
				values.setElementAt(c.Value, c.Ordinal - 1);
		}

		if (sql == null)
			sql = Application.getTheOfflineHelper().getLocalSQL(runInfo.FilterId);
		// Without SQL an empty result is returned and no query runs.
		if (sql == null)
			return emptyResult(runInfo.FilterId);
		FilterConditionQuery[] queries = Application.getTheOfflineHelper().getConditionQueryInfo(runInfo.FilterId);
		// Rewritten only when the filter has condition queries or the SQL holds a "[q=" marker.
		if (queries != null || sql.indexOf("[q=") >= 0)
			sql = StoreMgr.FilterResultStore.updateSqlWithQueryInfo(conditions, sql, queries);
		// The verb is added before any SELECT * FROM wrapping, which needs a full statement.
		sql = withVerb(sql);

		if (runInfo.SortColumns != null && runInfo.SortColumns.size() > 0)
		{
			// Sort columns are field positions; a leading InstanceId column is not a field.
			DAOADTGroup group = Application.getTheOfflineHelper().getGroup(runInfo.FilterId);
			// E.g. sorting on the second field with an InstanceId column orders by column 3.
			int skip = INSTANCE_COLUMN.matcher(sql).find() ? 1 : 0;
			StringBuffer order = new StringBuffer();
			for (int i = 0; i < runInfo.SortColumns.size(); i++)
			{
				DAOFilterSortInfo s = (DAOFilterSortInfo)runInfo.SortColumns.elementAt(i);
				// Order is the fallback position when no group field matches PropertyId, and is at
				// least 1.
				int position = Math.max(1, s.Order);
				for (int k = 0; s.PropertyId > 0 && group != null && group.Fields != null && k < group.Fields.length; k++)
				{
					if (group.Fields[k].Id == s.PropertyId)
						position = k + 1;
				}
				// Direction 1 sorts descending; any other value ascending.
				order.append(i == 0 ? "" : ", ").append(position + skip).append(s.Direction == 1 ? " DESC" : " ASC");
			}
			sql = "SELECT * FROM (" + sql + ") ORDER BY " + order;
		}

		if (runInfo.PageInfo != null && runInfo.PageInfo.PageSize > 0)
		{
			int size = runInfo.PageInfo.PageSize;
			// Paging values follow the conditions and are cast because all values bind as text.
			// E.g. 2 conditions, PageSize 20, PageNumber 3 give @Pm3 = "21" and @Pm4 = "40".
			values.addElement(Integer.toString(size + 1));
			// PageNumber counts from 1; 0 or less reads the first page.
			values.addElement(Integer.toString(Math.max(0, runInfo.PageInfo.PageNumber - 1) * size));
			sql = sql + " LIMIT CAST(@Pm" + (values.size() - 1) + " AS INTEGER) OFFSET CAST(@Pm" + values.size() + " AS INTEGER)";
		}

		String[] params = new String[values.size()];
		values.copyInto(params);
		return StoreMgr.FilterResultStore.GetRowsForRawLocalSQL(sql, params,
				Application.getTheOfflineHelper().getGroup(runInfo.FilterId), eventId);
	}

	private static DAOInstanceData run(int filterId, String[] values, int eventId)
	{
		String sql = Application.getTheOfflineHelper().getLocalSQL(filterId);
		if (sql == null)
			return emptyResult(filterId);
		return StoreMgr.FilterResultStore.GetRowsForRawLocalSQL(withVerb(sql), values,
				Application.getTheOfflineHelper().getGroup(filterId), eventId);
	}

	/** A filter's SQL may be stored without its leading "select". */
	private static String withVerb(String sql)
	{
		// Checked on the trimmed, lower-cased text; a recognised statement is returned unchanged.
		String s = sql.trim().toLowerCase();
		String[] verbs = { "select", "insert", "update", "delete", "replace", "with", "create", "drop" };
		for (int i = 0; i < verbs.length; i++)
		{
			if (s.startsWith(verbs[i]))
				return sql;
		}
		return "select " + sql;
	}

	private static DAOInstanceData emptyResult(int filterId)
	{
		Trace.WriteInfo("FilterRequestLocal", "no local SQL for filter " + filterId);
		DAOInstanceData result = new DAOInstanceData();
		result.DataList = new Vector();
		result.RecordList = new Vector();
		return result;
	}

	/** The first column of the first row, or "" when there is none. */
	public static String GetReturnValue(DAOInstanceData data)
	{
		// Gives "" instead of null when there is no row.
		return Utilities.getValuefromInstanceData(data, 0, 0, "");
	}

	/**
	 * Post-processing of a filter's rows named by the list's composite data "FilterActionMethod".
	 * No list of the app names a method, so the rows are returned as they are.
	 */
	public static DAOInstanceData FilterActionMethod(DAOInstanceData rows, String methodName)
	{
		return rows;
	}
}
