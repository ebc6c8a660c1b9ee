package renvolia.mobile.framework;

import android.os.Looper;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.ActionNotify;

/**
 * Keeps an event's local store in step with the server: fetches the event's tables
 * (EZREADER_SYNC) and sends local changes marked for forward sync (EZREADER_FORWARD_SYNC).
 *
 * A sync first sends the local changes, then replaces every table the server hands out (drop,
 * create with the given column types and key, insert the rows, all in one transaction); rows
 * still marked for forward sync (not sent) are kept over the server's. The
 * device-only tables are never dropped. Syncs run one at a time; a call made on the UI thread
 * runs in the background and returns at once.
 */
public class VersionMgr
{
	/** Tables only the device has: a sync never drops them. */
	private static final String[] DEVICE_TABLES = { "cConfig", "cCredential", "cImage", "Download" };
	/** Columns that mark a row changed on the device. */
	private static final String[] FWD_SYNC_FLAGS = { "cFwdSyncRequired", "cFwdSyncReq" };
	/**
	 * The object type of each table's pending rows (fwdSyncPendingObjects); tables not listed
	 * count as type 0. Audit rows (12000004) are usage records, which do not hold up a logout.
	 */
	private static final Object[][] TABLE_OBJECT_TYPES = {
		{ "Audit", Integer.valueOf(12000004) }, { "lead", Integer.valueOf(12000074) }, { "Attendee", Integer.valueOf(2300) },
	};
	/** Minutes between two periodic syncs. */
	private static final int AUTO_SYNC_MINUTES = 15;

	/** Reply of EZREADER_SYNC: the server's data version and the event's tables. */
	public static class VersionInfo implements IWebResponseParam
	{
		/**
		 * The data version the server reports; it is stored only after the tables were applied.
		 */
		public int Version;
		/** {"Name", "Columns", "Types", "Key", "Rows"} per table. */
		public org.json.me.JSONArray Tables;

		/**
		 * Missing keys leave Version 0 and Tables null; apply treats null Tables as no tables and
		 * still commits.
		 */
		public void fromJSON(JSONObject jsobj) throws JSONException
		{
			this.Version = jsobj.optInt("Version");
			this.Tables = jsobj.optJSONArray("Tables");
		}
	}

	/** What the syncs of this run have done so far (the data version each event has); reset on logout. */
	public static class SyncROT
	{
		private final Hashtable _versions = new Hashtable();

		/**
		 * 0 for an event not synced since start or the last reset, so its first request sends
		 * version 0.
		 */
		synchronized int getVersion(int eventId)
		{
			Integer v = (Integer)_versions.get(Integer.valueOf(eventId));
			return v == null ? 0 : v.intValue();
		}

		synchronized void setVersion(int eventId, int version)
		{
			_versions.put(Integer.valueOf(eventId), Integer.valueOf(version));
		}

		/**
		 * Clears every event's version, so the next sync of each event sends version 0 again.
		 */
		public synchronized void resetObjSyncRuntime()
		{
			_versions.clear();
		}
	}

	private SyncROT _syncROT = new SyncROT();
	/**
	 * _syncLock lets one sync run at a time. sync takes _fwdSyncLock inside it (through
	 * forwardSync), so the order is always _syncLock, then _fwdSyncLock; taking them the other way
	 * round could deadlock.
	 */
	private final Object _syncLock = new Object();
	private final Object _fwdSyncLock = new Object();
	/** Syncs started and not yet finished. */
	private int _running;
	private Scheduler _autoSync;

	public boolean isSyncInProgress()
	{
		// _running is read and changed only under the _syncROT monitor.
		synchronized (_syncROT)
		{
			return _running > 0;
		}
	}

	/**
	 * delta is +1 before a sync is queued and -1 in sync's finally. Each started(1) must be
	 * matched by exactly one sync call, or the count never drops back to 0.
	 */
	private void started(int delta)
	{
		synchronized (_syncROT)
		{
			_running += delta;
		}
	}

	private static boolean onUiThread()
	{
		// myLooper is null on a thread without a looper, which counts as off the UI thread.
		return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
	}

	/** Runs work off the UI thread; notify (may be null) gets its Response with the cookie, on the UI thread. */
	private static void background(Object cookie, INotify notify, IRunnable work)
	{
		ThreadMgr.Execute(false, cookie, notify, work);
	}

	/**
	 * Syncs the event from the server now (the settings dialog's Sync now, the first start, an
	 * event's selection). Off the UI thread it returns when the sync is done, true when it
	 * succeeded; on the UI thread it starts the sync and returns true. With showProgress the sync
	 * progress (with its Cancel) is shown while it runs, and a failure's message after it.
	 */
	public boolean SyncNow(final int eventId, final boolean showProgress)
	{
		// Counted before the hand-off, so isSyncInProgress is true at once, even while the sync
		// waits for a thread or for _syncLock.
		started(1);
		if (onUiThread())
		{
			background(null, null, new IRunnable() {
				public Response Run() {
					syncAndRestartAutoSync(eventId, showProgress);
					return null;
				}
			});
			// The outcome is not known yet; true only means the sync was started.
			return true;
		}
		return syncAndRestartAutoSync(eventId, showProgress);
	}

	private boolean syncAndRestartAutoSync(int eventId, boolean showProgress)
	{
		Response r = sync(eventId, showProgress);
		restartAutoSync();
		// sync always returns a Response, carrying ERROR_GENERAL when it threw.
		return r.getError().getErrorCode() == 0;
	}

	/** One sync of the event, counted by started(1) before. */
	private Response sync(int eventId, boolean showProgress)
	{
		final IDevApp app = Application.getTheApp();
		Response r;
		synchronized (_syncLock)
		{
			try
			{
				if (showProgress)
				{
					// Clears a Cancel left over from an earlier sync, which would otherwise stop
					// this one at its first table.
					ADDScreenActivity.setSyncActivityCanceled(false);
					app.Enqueue(new Runnable() {
						public void run() {
							app.showSyncProgress(true);
						}
					});
				}
				// Local changes go up first, so they reach the server before its tables replace
				// them. A failed upload does not stop the sync, because apply keeps rows that are
				// still marked.
				forwardSync(eventId);
				// Asks with the version last applied for this event in this run.
				r = CommMgr.executeSynchronous(false, new Cookie("EZREADER_SYNC", eventId), "EZREADER_SYNC",
						new Object[] { Integer.valueOf(eventId), Integer.valueOf(_syncROT.getVersion(eventId)) });
				if (r.getError().getErrorCode() == 0)
				{
					VersionInfo info = (VersionInfo)r.getRetObject();
					if (apply(info, eventId, showProgress))
					{
						// Recorded only after apply committed. A cancelled apply keeps the old
						// version, so the next sync asks with it again.
						_syncROT.setVersion(eventId, info.Version);
						StoreMgr.ResetEventStore(eventId);
						if (Application.getTheOfflineHelper() != null)
							Application.getTheOfflineHelper().refresh();
					}
				}
				else
					Trace.WriteInfo("VersionMgr.sync", "event " + eventId + ": " + r.getError().getErrorMsg());
			}
			catch (Exception e)
			{
				RenvoliaException.InnerException(e);
				// String.valueOf turns a null exception message into the text "null".
				r = new Response(new ErrorObject(Error.ERROR_GENERAL, String.valueOf(e.getMessage())), null);
			}
			finally
			{
				// Balances the caller's started(1), also on failure.
				started(-1);
			}
		}
		// The progress is stopped outside the lock, on the UI thread through Enqueue.
		if (showProgress)
		{
			final ErrorObject err = r.getError();
			app.Enqueue(new Runnable() {
				public void run() {
					app.stopSyncProgress();
					if (err.getErrorCode() != 0)
						renvolia.mobile.framework.ui.Confirmation.showStatus(err.getErrorMsg());
				}
			});
		}
		return r;
	}

	private static boolean isDeviceTable(String name)
	{
		for (int i = 0; i < DEVICE_TABLES.length; i++)
		{
			// Names compare ignoring case, as SQLite does for table names.
			if (DEVICE_TABLES[i].equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	private static String quote(String name)
	{
		// Double quotes inside a name are doubled: a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Replaces the event's tables with the server's, in one transaction. False (and nothing
	 * changed) when the user cancelled the sync progress meanwhile.
	 */
	private boolean apply(VersionInfo info, int eventId, boolean cancellable) throws JSONException
	{
		IDevStore store = StoreMgr.getDevStore(eventId);
		// The marked tables are found before any table is replaced.
		Vector flagged = flaggedTables(store);
		boolean done = false;
		// Every return or throw after BEGIN passes the finally: COMMIT only when the loop
		// finished, ROLLBACK on cancel or on any exception, which then propagates.
		store.execRawSql("BEGIN", null, null);
		try
		{
			for (int t = 0; info.Tables != null && t < info.Tables.length(); t++)
			{
				// Checked before each table; returning here rolls back the tables already
				// replaced.
				if (cancellable && ADDScreenActivity.isSyncActivityCanceled())
					return false;
				JSONObject table = info.Tables.getJSONObject(t);
				String name = table.getString("Name");
				if (isDeviceTable(name))
					continue;
				String flag = null;
				// If a table has both flag columns, the one listed last in flagged is used.
				for (int f = 0; f < flagged.size(); f++)
				{
					if (((String[])flagged.elementAt(f))[0].equalsIgnoreCase(name))
						flag = ((String[])flagged.elementAt(f))[1];
				}
				JSONArray columns = table.optJSONArray("Columns");
				JSONArray types = table.optJSONArray("Types");
				JSONArray key = table.optJSONArray("Key");
				JSONArray rows = table.optJSONArray("Rows");

				StringBuffer create = new StringBuffer("CREATE TABLE " + quote(name) + " (");
				StringBuffer insert = new StringBuffer("INSERT INTO " + quote(name) + " (");
				StringBuffer marks = new StringBuffer();
				for (int c = 0; columns != null && c < columns.length(); c++)
				{
					// Only exactly INTEGER or REAL is kept; any other or missing type becomes
					// TEXT. Example: Types ["INTEGER", "int"] gives INTEGER and TEXT.
					String type = types == null ? null : String.valueOf(types.opt(c));
					if (!"INTEGER".equals(type) && !"REAL".equals(type))
						type = "TEXT";
					create.append(c == 0 ? "" : ", ").append(quote(String.valueOf(columns.get(c)))).append(' ').append(type);
					insert.append(c == 0 ? "" : ", ").append(quote(String.valueOf(columns.get(c))));
					marks.append(c == 0 ? "?" : ", ?");
				}
				// Example: Columns [Id, Name], Types [INTEGER], Key [Id] gives CREATE TABLE "t"
				// ("Id" INTEGER, "Name" TEXT, PRIMARY KEY ("Id")).
				for (int k = 0; key != null && k < key.length(); k++)
					create.append(k == 0 ? ", PRIMARY KEY (" : ", ").append(quote(String.valueOf(key.get(k))));
				create.append(key != null && key.length() > 0 ? "))" : ")");
				insert.append(") VALUES (").append(marks).append(')');

				// A table with a forward sync mark is set aside until its marked rows are copied over.
				store.execRawSql(flag == null ? "DROP TABLE IF EXISTS " + quote(name) : "ALTER TABLE " + quote(name) + " RENAME TO cUnsent", null, null);
				// Only one cUnsent exists at a time: it is dropped before the next table is
				// handled.
				store.execRawSql(create.toString(), null, null);
				for (int r = 0; rows != null && r < rows.length(); r++)
				{
					// Each row is a JSON array with one value per column, in Columns order.
					JSONArray row = (JSONArray)rows.get(r);
					Vector values = new Vector();
					for (int c = 0; c < row.length(); c++)
					{
						Object v = row.opt(c);
						// JSON null becomes SQL NULL and numbers stay numbers; anything else,
						// booleans too, is bound as text.
						values.addElement(v == null || v == JSONObject.NULL ? null : v instanceof Number ? v : v.toString());
					}
					store.execRawSql(insert.toString(), values, null);
				}
				if (flag != null)
				{
					// Only columns both the old and new table have are copied; values of columns
					// the server no longer sends are lost.
					Vector kept = columns(store, "cUnsent");
					StringBuffer common = new StringBuffer();
					for (int c = 0; columns != null && c < columns.length(); c++)
					{
						if (kept.contains(String.valueOf(columns.get(c))))
							common.append(common.length() == 0 ? "" : ", ").append(quote(String.valueOf(columns.get(c))));
					}
					// Only marked rows come back. OR REPLACE lets one overwrite the server's row
					// with the same primary key; a table without a key gets it added beside that
					// row.
					store.execRawSql("INSERT OR REPLACE INTO " + quote(name) + " (" + common + ") SELECT " + common + " FROM cUnsent" + pendingWhere(flag), null, null);
					store.execRawSql("DROP TABLE cUnsent", null, null);
				}
			}
			done = true;
		}
		finally
		{
			store.execRawSql(done ? "COMMIT" : "ROLLBACK", null, null);
		}
		return done;
	}

	/** The names of a table's columns. */
	private static Vector columns(IDevStore store, String table)
	{
		Vector names = new Vector();
		// table_info gives one row per column with its name in the second field; an unknown table
		// gives no rows, so an empty Vector.
		DAOInstanceData rows = store.getRowsForRawSQL("PRAGMA table_info(" + quote(table) + ")", null);
		for (int i = 0; i < rows.RecordList.size(); i++)
			names.addElement(Utilities.getValuefromInstanceData(rows, i, 1, ""));
		return names;
	}

	/** {table, flag column} of each table of the event that marks rows for forward sync. */
	private static Vector flaggedTables(IDevStore store)
	{
		Vector tables = new Vector();
		// Every table of the store is checked, device tables included.
		DAOInstanceData rows = store.getRowsForRawSQL("SELECT name FROM sqlite_master WHERE type = 'table'", null);
		for (int i = 0; i < rows.RecordList.size(); i++)
		{
			String table = Utilities.getValuefromInstanceData(rows, i, 0, "");
			Vector cols = columns(store, table);
			for (int c = 0; c < cols.size(); c++)
			{
				for (int f = 0; f < FWD_SYNC_FLAGS.length; f++)
				{
					// One entry per flag column found, so a table with both flags is listed twice.
					if (FWD_SYNC_FLAGS[f].equalsIgnoreCase((String)cols.elementAt(c)))
						tables.addElement(new String[] { table, (String)cols.elementAt(c) });
				}
			}
		}
		return tables;
	}

	private static String pendingWhere(String flag)
	{
		// NULL counts as 0; any other nonzero value marks the row pending.
		return " WHERE IFNULL(" + quote(flag) + ", 0) <> 0";
	}

	/**
	 * Sends the event's rows marked for forward sync. Off the UI thread it returns when done: true
	 * when there was nothing to send or the server took every row (their marks are cleared then).
	 * On the UI thread it starts the upload and returns true.
	 */
	public boolean DoForwardSync(final int eventId)
	{
		if (onUiThread())
		{
			background(null, null, new IRunnable() {
				public Response Run() {
					forwardSync(eventId);
					return null;
				}
			});
			return true;
		}
		return forwardSync(eventId);
	}

	private boolean forwardSync(int eventId)
	{
		synchronized (_fwdSyncLock)
		{
			IDevStore store = StoreMgr.getDevStore(eventId);
			Vector tables = new Vector();
			Vector sent = new Vector();
			try
			{
				Vector flagged = flaggedTables(store);
				for (int t = 0; t < flagged.size(); t++)
				{
					String[] tf = (String[])flagged.elementAt(t);
					DAOInstanceData rows = store.getRowsForRawSQL(
							"SELECT *, rowid AS cRowId__, " + quote(tf[1]) + " AS cFlag__ FROM " + quote(tf[0]) + pendingWhere(tf[1]), null);
					if (rows.RecordList.size() == 0)
						continue;
					JSONArray columns = new JSONArray();
					JSONArray values = new JSONArray();
					for (int r = 0; r < rows.RecordList.size(); r++)
					{
						Vector data = ((DAOInstanceData)rows.RecordList.elementAt(r)).DataList;
						JSONArray row = new JSONArray();
						// Stops before the two extra columns.
						for (int c = 0; c < data.size() - 2; c++)
						{
							DAOPropertyData p = (DAOPropertyData)data.elementAt(c);
							// Column names come from the first row; every row of SELECT * has the
							// same layout.
							if (r == 0)
								columns.put(p.Path);
							row.put(p.Value == null ? JSONObject.NULL : p.Value);
						}
						values.put(row);
						sent.addElement(new String[] { tf[0], tf[1], ((DAOPropertyData)data.elementAt(data.size() - 2)).Value,
								((DAOPropertyData)data.elementAt(data.size() - 1)).Value });
					}
					JSONObject table = new JSONObject();
					table.put("Name", tf[0]);
					table.put("Columns", columns);
					table.put("Rows", values);
					tables.addElement(table);
				}
				// Nothing pending means no request and success.
				if (tables.size() == 0)
					return true;

				Response r = CommMgr.executeSynchronous(false, new Cookie("EZREADER_FORWARD_SYNC", eventId), "EZREADER_FORWARD_SYNC",
						new Object[] { Integer.valueOf(eventId), tables });
				DAOOpResult result = r.getRetObject() instanceof DAOOpResult ? (DAOOpResult)r.getRetObject() : null;
				// On any failure no mark is cleared, so the next forward sync sends the same rows
				// again.
				if (r.getError().getErrorCode() != 0 || result == null || result.Error != 0)
				{
					Trace.WriteInfo("VersionMgr.DoForwardSync", "event " + eventId + ": "
							+ (result != null ? result.getMessage() : r.getError().getErrorMsg()));
					return false;
				}
				// A row changed again since it was read keeps its mark.
				for (int i = 0; i < sent.size(); i++)
				{
					String[] s = (String[])sent.elementAt(i);
					Vector params = new Vector();
					// Bound as numbers when they parse, so they compare equal to the stored
					// integer rowid and flag.
					params.addElement(number(s[2]));
					params.addElement(number(s[3]));
					store.execRawSql("UPDATE " + quote(s[0]) + " SET " + quote(s[1]) + " = 0 WHERE rowid = ? AND " + quote(s[1]) + " = ?", params, null);
				}
				return true;
			}
			catch (Exception e)
			{
				// Any exception counts as failure; marks the loop above already cleared stay
				// cleared.
				RenvoliaException.InnerException(e);
				return false;
			}
		}
	}

	/** A whole number as a Long (bound as an integer), any other text as it is. */
	private static Object number(String text)
	{
		try {
			// Example: "12" gives 12L; "1.5" and null fail to parse and come back unchanged.
			return Long.valueOf(text);
		} catch (NumberFormatException e) {
			return text;
		}
	}

	/**
	 * Starts a forward sync in place of an action when rows are pending and returns true; the
	 * notify gets a FWDSYNC_CUSTOMACTION cookie when it is done and continues the action. False
	 * (and no notify) when nothing is pending.
	 */
	public boolean ForwardSyncOnCustomAction(INotify notify, final int eventId)
	{
		// Any pending row counts, whatever its object type.
		Hashtable pending = fwdSyncPendingObjects(eventId);
		if (pending.isEmpty())
			return false;
		background(new Cookie(ActionNotify.FWDSYNC_CUSTOMACTION, eventId), notify, new IRunnable() {
			public Response Run() {
				boolean ok = forwardSync(eventId);
				// The notify learns of a failure only through the error code.
				return new Response(new ErrorObject(ok ? 0 : Error.ERROR_GENERAL, ok ? "" : "Forward sync failed."), null);
			}
		});
		return true;
	}

	/**
	 * Syncs the event after an action (the sync always replaces every table, so the properties
	 * named need nothing of their own), then notifies with the action's cookie.
	 */
	public void syncDataOnAction(Integer[] propIds, INotify notify, final Cookie cookie)
	{
		// Counted before queueing; sync's finally takes it off.
		started(1);
		background(cookie, notify, new IRunnable() {
			public Response Run() {
				return sync(cookie.getEventId(), false);
			}
		});
	}

	/**
	 * Merges objects the server sent (CU_GET_MOBJECTS_ID) into the device table cObjectData: the
	 * property values of each object replace those stored for it before.
	 */
	public void processObjectSync(DAOInstanceData[] objects, int eventId)
	{
		if (objects == null)
			return;
		IDevStore store = StoreMgr.getDevStore(eventId);
		// Created on first use, so the deletes below also work on a fresh store.
		store.execRawSql("CREATE TABLE IF NOT EXISTS cObjectData (cObjectType INTEGER, cInstanceId INTEGER, cPropId INTEGER, cValue TEXT)", null, null);
		// All old rows of the listed objects are deleted before any insert, so an object listed
		// twice keeps the values of both entries.
		for (int i = 0; i < objects.length; i++)
		{
			Vector params = new Vector();
			params.addElement(Integer.valueOf(objects[i].ObjectType));
			params.addElement(Integer.valueOf(objects[i].InstanceId));
			store.execRawSql("DELETE FROM cObjectData WHERE cObjectType = ? AND cInstanceId = ?", params, null);
		}
		for (int i = 0; i < objects.length; i++)
		{
			// An object with a null DataList only loses its old values.
			for (int k = 0; objects[i].DataList != null && k < objects[i].DataList.size(); k++)
			{
				DAOPropertyData p = (DAOPropertyData)objects[i].DataList.elementAt(k);
				Vector params = new Vector();
				params.addElement(Integer.valueOf(objects[i].ObjectType));
				params.addElement(Integer.valueOf(objects[i].InstanceId));
				params.addElement(Integer.valueOf(p.Id));
				// Value is stored as given in the TEXT column cValue.
				params.addElement(p.Value);
				store.execRawSql("INSERT INTO cObjectData (cObjectType, cInstanceId, cPropId, cValue) VALUES (?, ?, ?, ?)", params, null);
			}
		}
	}

	/** Brings the object up to date by syncing its event (returns when done, off the UI thread). */
	public void syncObjectWithId(int objectType, int id, int eventId)
	{
		// The whole event is synced; on the UI thread this returns at once.
		SyncNow(eventId, false);
	}

	/** Object type -> number of rows still waiting for forward sync (types with none are absent). */
	public Hashtable<Integer, Integer> fwdSyncPendingObjects(int eventId)
	{
		Hashtable<Integer, Integer> pending = new Hashtable<Integer, Integer>();
		IDevStore store = StoreMgr.getDevStore(eventId);
		Vector flagged = flaggedTables(store);
		for (int t = 0; t < flagged.size(); t++)
		{
			String[] tf = (String[])flagged.elementAt(t);
			DAOInstanceData rows = store.getRowsForRawSQL("SELECT COUNT(*) FROM " + quote(tf[0]) + pendingWhere(tf[1]), null);
			int count = Integer.parseInt(Utilities.getValuefromInstanceData(rows, 0, 0, "0"));
			if (count == 0)
				continue;
			Integer type = Integer.valueOf(0);
			for (int i = 0; i < TABLE_OBJECT_TYPES.length; i++)
			{
				if (((String)TABLE_OBJECT_TYPES[i][0]).equalsIgnoreCase(tf[0]))
					type = (Integer)TABLE_OBJECT_TYPES[i][1];
			}
			// Counts of tables with the same type add up. Example: two unlisted tables with 3 and
			// 2 pending rows give {0=5}.
			Integer before = pending.get(type);
			pending.put(type, Integer.valueOf(count + (before == null ? 0 : before.intValue())));
		}
		return pending;
	}

	public SyncROT getSyncROT()
	{
		return _syncROT;
	}

	/** A push named data groups that changed: the event is synced in the background. */
	public void SyncDataOnPN(int[] syncGroups, final int eventId)
	{
		// The whole event is synced, whatever groups the push named; counted before queueing.
		started(1);
		background(null, null, new IRunnable() {
			public Response Run() {
				sync(eventId, false);
				return null;
			}
		});
	}

	/**
	 * Keeps the attendee row a login brought (AttData: a JSON object of Attendee columns) in the
	 * event's Attendee table; keys that are no column of it are left out. Nothing to do without.
	 */
	public void saveAttendeeDataFromLogin(Object attendeeData, int eventId)
	{
		if (!(attendeeData instanceof JSONObject))
			return;
		JSONObject att = (JSONObject)attendeeData;
		IDevStore store = StoreMgr.getDevStore(eventId);
		Vector cols = columns(store, "Attendee");
		StringBuffer names = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		Vector values = new Vector();
		for (int c = 0; c < cols.size(); c++)
		{
			String col = (String)cols.elementAt(c);
			// Keys match column names exactly, case included; keys without a column are skipped.
			if (!att.has(col))
				continue;
			names.append(values.size() == 0 ? "" : ", ").append(quote(col));
			marks.append(values.size() == 0 ? "?" : ", ?");
			// JSON null becomes SQL NULL.
			values.addElement(att.isNull(col) ? null : att.opt(col));
		}
		// A missing Attendee table or no matching key writes nothing. OR REPLACE overwrites a row
		// with the same key.
		if (values.size() > 0)
			store.execRawSql("INSERT OR REPLACE INTO Attendee (" + names + ") VALUES (" + marks + ")", values, null);
	}

	/**
	 * (Re)starts the periodic sync: every AUTO_SYNC_MINUTES the current event (else the master)
	 * is synced while the master's GlobalConfig MCAutoSync is "1" and the app's auto-sync is on.
	 * Application.cancelSchedulers stops it; the next sync starts it again.
	 */
	private synchronized void restartAutoSync()
	{
		// The old schedule is cancelled first, so only one periodic sync exists; synchronized
		// keeps two restarts from both creating one.
		if (_autoSync != null)
			_autoSync.cancel();
		// The first run and the period are both 15 * 60000 = 900000 ms.
		_autoSync = new Scheduler(new ICustomRunnable() {
			public void runTask(long threadId) {
				int master = Application.getMasterEventId();
				// Checked at every run, so turning either setting off stops syncs without
				// cancelling the scheduler; a sync already running skips this run.
				if (!"1".equals(StoreMgr.getGlobalConfig(master).GetValue("MCAutoSync")) || !Application.isAutoSyncEnabled()
						|| isSyncInProgress())
					return;
				// Counted here because sync's finally takes one off.
				started(1);
				sync(Application.getCurrentEventId() > 0 ? Application.getCurrentEventId() : master, false);
			}

			public long getSchedulerThreadId() {
				return -1;
			}
		}, AUTO_SYNC_MINUTES * 60000, AUTO_SYNC_MINUTES * 60000);
	}
}
