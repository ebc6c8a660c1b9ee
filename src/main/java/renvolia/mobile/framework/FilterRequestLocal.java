package renvolia.mobile.framework;

import java.util.Vector;

import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * Runs a filter's local SQL (OfflineHelper.getLocalSQL) on the event's store, its parameters
 * bound as values to @Pm1..@PmN in order.
 */
public class FilterRequestLocal
{
	/** params holds the parameter texts (or DAOFilterConditionValue) in order. */
	public static DAOInstanceData RunFilter(int filterId, Vector params, int eventId)
	{
		return new DAOInstanceData(); // TODO(impl)
	}

	/** The parameters are the values of the data's properties, in order. */
	public static DAOInstanceData RunFilter(int filterId, DAOInstanceData params, int eventId)
	{
		return new DAOInstanceData(); // TODO(impl)
	}

	/**
	 * Runs a list's filter on the device as the server would run it: condition values bound by
	 * ordinal to @Pm1..@PmN, the page's PageSize + 1 rows (the extra one tells there is more), the
	 * sort asked for. sql, when given, replaces the filter's local SQL (an indexed list's section).
	 */
	public static DAOInstanceData RunFilterInfo(DAOFilterRunInfo runInfo, String sql, int eventId)
	{
		return new DAOInstanceData(); // TODO(impl)
	}

	/** The first column of the first row, or "" when there is none. */
	public static String GetReturnValue(DAOInstanceData data)
	{
		return Utilities.getValuefromInstanceData(data, 0, 0, "");
	}

	/** Post-processing of a filter's rows named by the list's composite data "FilterActionMethod". */
	public static DAOInstanceData FilterActionMethod(DAOInstanceData rows, String methodName)
	{
		return rows; // TODO(impl)
	}
}
