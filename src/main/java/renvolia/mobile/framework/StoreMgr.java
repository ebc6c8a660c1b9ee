package renvolia.mobile.framework;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import renvolia.mobile.framework.common.FilterConditionQuery;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * Per-event data access: one device store per event and the managers that read it, created on
 * first use and kept until the event's store is reset.
 */
public class StoreMgr
{
	private static final Hashtable _stores = new Hashtable();
	private static final Hashtable _globalConfigs = new Hashtable();
	private static final Hashtable _confActionMgrs = new Hashtable();
	private static final Hashtable _confPropertyMgrs = new Hashtable();
	private static final Hashtable _confMenuItemMgrs = new Hashtable();
	private static final Hashtable _adMgrs = new Hashtable();
	private static final Hashtable _conferenceMgrs = new Hashtable();
	private static final Hashtable _labelMgrs = new Hashtable();

	/**
	 * Synchronized so that two threads asking for the same new event do not each create a store
	 * for it.
	 */
	public static synchronized IDevStore getDevStore(int eventId)
	{
		IDevStore store = (IDevStore)_stores.get(Integer.valueOf(eventId));
		if (store == null)
		{
			store = Application.getTheApp().GetDeviceFactory().GetStore(eventId);
			_stores.put(Integer.valueOf(eventId), store);
		}
		return store;
	}

	public static synchronized Constants.GlobalConfig getGlobalConfig(int eventId)
	{
		Constants.GlobalConfig gc = (Constants.GlobalConfig)_globalConfigs.get(Integer.valueOf(eventId));
		if (gc == null)
		{
			gc = new Constants.GlobalConfig(eventId);
			_globalConfigs.put(Integer.valueOf(eventId), gc);
		}
		return gc;
	}

	public static synchronized ConfActionMgr getConfActionMgr(int eventId)
	{
		ConfActionMgr mgr = (ConfActionMgr)_confActionMgrs.get(Integer.valueOf(eventId));
		if (mgr == null)
		{
			mgr = new ConfActionMgr();
			// Init runs before the manager is cached, so no caller is handed one that is not
			// initialised; it runs under the class lock.
			mgr.Init(eventId);
			_confActionMgrs.put(Integer.valueOf(eventId), mgr);
		}
		return mgr;
	}

	public static synchronized ConfPropertyMgr getConfPropertyMgr(int eventId)
	{
		ConfPropertyMgr mgr = (ConfPropertyMgr)_confPropertyMgrs.get(Integer.valueOf(eventId));
		if (mgr == null)
		{
			mgr = new ConfPropertyMgr();
			mgr.Init(eventId);
			_confPropertyMgrs.put(Integer.valueOf(eventId), mgr);
		}
		return mgr;
	}

	public static synchronized ConfMenuItemMgr getConfMenuItemMgr(int eventId)
	{
		ConfMenuItemMgr mgr = (ConfMenuItemMgr)_confMenuItemMgrs.get(Integer.valueOf(eventId));
		if (mgr == null)
		{
			mgr = new ConfMenuItemMgr();
			mgr.init(eventId);
			_confMenuItemMgrs.put(Integer.valueOf(eventId), mgr);
		}
		return mgr;
	}

	public static synchronized AdMgr getAdMgr(int eventId)
	{
		AdMgr mgr = (AdMgr)_adMgrs.get(Integer.valueOf(eventId));
		if (mgr == null)
		{
			mgr = new AdMgr(eventId);
			_adMgrs.put(Integer.valueOf(eventId), mgr);
		}
		return mgr;
	}

	public static synchronized ConferenceMgr getConferenceMgr(int eventId)
	{
		ConferenceMgr mgr = (ConferenceMgr)_conferenceMgrs.get(Integer.valueOf(eventId));
		if (mgr == null)
		{
			mgr = new ConferenceMgr(eventId);
			_conferenceMgrs.put(Integer.valueOf(eventId), mgr);
		}
		return mgr;
	}

	public static synchronized ExtLabelMgr getExtLabelMgr(int eventId)
	{
		ExtLabelMgr mgr = (ExtLabelMgr)_labelMgrs.get(Integer.valueOf(eventId));
		if (mgr == null)
		{
			mgr = new ExtLabelMgr(eventId);
			_labelMgrs.put(Integer.valueOf(eventId), mgr);
		}
		return mgr;
	}

	/** Forgets every event's store, configuration and managers (a fresh start); open stores are closed. */
	public static synchronized void resetAll()
	{
		// Stores are closed before the table is cleared; after this, getDevStore opens a new store
		// per event.
		for (Enumeration e = _stores.elements(); e.hasMoreElements();)
			((IDevStore)e.nextElement()).CloseDB();
		_stores.clear();
		_globalConfigs.clear();
		_confActionMgrs.clear();
		_confPropertyMgrs.clear();
		_confMenuItemMgrs.clear();
		_adMgrs.clear();
		_conferenceMgrs.clear();
		_labelMgrs.clear();
	}

	/** Forgets the event's cached configuration and managers, so they are read again from its store. */
	public static synchronized void ResetEventStore(int eventId)
	{
		// The store itself stays open and cached; only what was read from it is dropped.
		Integer key = Integer.valueOf(eventId);
		_globalConfigs.remove(key);
		_confActionMgrs.remove(key);
		_confPropertyMgrs.remove(key);
		_confMenuItemMgrs.remove(key);
		_adMgrs.remove(key);
		_conferenceMgrs.remove(key);
		_labelMgrs.remove(key);
	}

	/** The login credentials kept in a store (table cCredential). */
	public static class CredentialStore
	{
		private static String get(String key, IDevStore store)
		{
			// A missing key gives null.
			DAOInstanceData rows = store.getRowsForRawSQL("SELECT cValue FROM cCredential WHERE cKey = ?", new String[] { key });
			return Utilities.getValuefromInstanceData(rows, 0, 0, null);
		}

		private static void put(String key, String value, IDevStore store)
		{
			Vector params = new Vector();
			params.addElement(key);
			params.addElement(value);
			// OR REPLACE overwrites a row that conflicts on the table's unique key instead of
			// failing.
			store.execRawSql("INSERT OR REPLACE INTO cCredential (cKey, cValue) VALUES (?, ?)", params, null);
		}

		public static void StoreUser(String user, IDevStore store) { put("UserName", user, store); }
		public static String GetUser(IDevStore store) { return get("UserName", store); }
		public static void UpdatePassword(String password, IDevStore store) { put("Password", password, store); }
		public static String GetPassword(IDevStore store) { return get("Password", store); }
		public static void StoreLoginStatus(String status, IDevStore store) { put("LoginStatus", status, store); }

		/** "Success", "Failed" or "" (never null). */
		public static String LastLoginStatus(IDevStore store)
		{
			String status = get("LoginStatus", store);
			return status == null ? "" : status;
		}

		public static void Reset(IDevStore store)
		{
			// Removes every credential at once: user name, password and login status.
			store.execRawSql("DELETE FROM cCredential", null, null);
		}
	}

	/**
	 * Runs SQL on an event's store with "@Pm1".."@PmN" (and "?") parameters bound as values
	 * (extra parameters are ignored, missing ones are NULL), "@ctx" as the current user and
	 * "@tzoffset" as the event's offset from UTC in seconds. Statements that are not queries run
	 * too and give no rows.
	 */
	public static class FilterResultStore
	{
		public static DAOInstanceData GetRowsForRawSQL(String sql, String[] params, int eventId)
		{
			return getDevStore(eventId).getRowsForRawSQL(sql, params);
		}

		/**
		 * As GetRowsForRawSQL; the group types the columns: the n-th value takes the id and path
		 * of the group's n-th field, and a date field (types 7, 13 and 14) given as a number of
		 * milliseconds becomes a JSON date "/Date(ms)/", the form the lists read.
		 */
		public static DAOInstanceData GetRowsForRawLocalSQL(String sql, String[] params, DAOADTGroup group, int eventId)
		{
			DAOInstanceData rows = GetRowsForRawSQL(sql, params, eventId);
			// Without a group the rows keep the store's column names and raw values.
			if (group == null || group.Fields == null)
				return rows;
			for (int r = 0; r < rows.RecordList.size(); r++)
			{
				Vector values = ((DAOInstanceData)rows.RecordList.elementAt(r)).DataList;
				// Columns beyond the group's fields are left untouched, and fields beyond the
				// columns are ignored.
				for (int k = 0; k < values.size() && k < group.Fields.length; k++)
				{
					DAOPropertyData value = (DAOPropertyData)values.elementAt(k);
					DAOADTGroupProperty field = group.Fields[k];
					value.Id = field.Id;
					value.Path = field.Path;
					// Only whole integers, possibly negative, are wrapped, so a value already in
					// "/Date(...)/" form stays as it is; e.g. "1700000000000" becomes
					// "/Date(1700000000000)/".
					if ((field.Type == 7 || field.Type == 13 || field.Type == 14) && value.Value != null
							&& value.Value.length() > 0 && value.Value.matches("-?\\d+"))
						value.Value = "/Date(" + value.Value + ")/";
				}
			}
			return rows;
		}

		/** The condition values ordered by their Ordinal, so that the n-th one fills @PmN. */
		public static Vector reOrderConditionalValues(Vector conditionValues)
		{
			// Sorts a copy; the caller's vector keeps its order.
			Vector ordered = new Vector(conditionValues);
			Collections.sort(ordered, new Comparator() {
				public int compare(Object a, Object b) {
					return ((DAOFilterConditionValue)a).Ordinal - ((DAOFilterConditionValue)b).Ordinal;
				}
			});
			return ordered;
		}

		/**
		 * Replaces each "[q=N]" marker of sql with the query fragment of ordinal N when condition
		 * N has a value, and with "1=1" (no restriction) when it has none.
		 */
		public static String updateSqlWithQueryInfo(Vector conditionValues, String sql, FilterConditionQuery[] queries)
		{
			if (sql == null)
				return null;
			StringBuffer out = new StringBuffer();
			int from = 0;
			int start;
			// E.g. "WHERE [q=2] AND [q=3]" with a value only for ordinal 2 gives "WHERE <fragment
			// 2> AND 1=1".
			while ((start = sql.indexOf("[q=", from)) >= 0)
			{
				int end = sql.indexOf(']', start);
				// An unclosed marker stops the scan; it and everything after it are copied
				// unchanged.
				if (end < 0)
					break;
				// A marker whose ordinal is not a number throws NumberFormatException.
				int ordinal = Integer.parseInt(sql.substring(start + 3, end).trim());
				String fragment = "1=1";
				for (int i = 0; queries != null && i < queries.length; i++)
				{
					// When several fragments share an ordinal, the last one in the array wins.
					if (queries[i] != null && queries[i].ordinal == ordinal && hasValue(conditionValues, ordinal))
						fragment = queries[i].query;
				}
				// Copies the text between the previous marker and this one, then the fragment in
				// place of the marker.
				out.append(sql, from, start).append(fragment);
				from = end + 1;
			}
			out.append(sql.substring(from));
			return out.toString();
		}

		private static boolean hasValue(Vector conditionValues, int ordinal)
		{
			for (int i = 0; conditionValues != null && i < conditionValues.size(); i++)
			{
				DAOFilterConditionValue value = (DAOFilterConditionValue)conditionValues.elementAt(i);
				// Only the first condition with this ordinal is checked, and an empty value counts
				// as none.
				if (value.Ordinal == ordinal)
					return value.Value != null && value.Value.length() > 0;
			}
			return false;
		}
	}

	/** Downloaded images, kept in a store (table cImage). */
	public static class ImageStore
	{
		public static byte[] GetImage(String url, IDevStore store)
		{
			DAOInstanceData rows = store.getRowsForRawSQL("SELECT cData FROM cImage WHERE cUrl = ?", new String[] { url });
			String data = Utilities.getValuefromInstanceData(rows, 0, 0, null);
			// The data is read back as Base64 text without line breaks; an unknown url gives null.
			return data == null ? null : android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
		}

		public static void Persist(String url, byte[] data, IDevStore store)
		{
			Vector params = new Vector();
			params.addElement(url);
			params.addElement(data);
			store.execRawSql("INSERT OR REPLACE INTO cImage (cUrl, cData) VALUES (?, ?)", params, null);
		}
	}

	public static class VersionStore
	{
		/** A new, empty reply of the sync call. */
		public static Object CreateVersionInfo()
		{
			return new VersionMgr.VersionInfo();
		}
	}
}
