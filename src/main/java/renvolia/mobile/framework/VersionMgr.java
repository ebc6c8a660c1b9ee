package renvolia.mobile.framework;

import java.util.Hashtable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * Keeps an event's local store in step with the server: fetches the event's tables
 * (EZREADER_SYNC) and sends local changes marked for forward sync (EZREADER_FORWARD_SYNC).
 */
public class VersionMgr
{
	/** Reply of EZREADER_SYNC: the server's data version and the event's tables. */
	public static class VersionInfo implements IWebResponseParam
	{
		public int Version;
		public org.json.me.JSONArray Tables;

		public void fromJSON(JSONObject jsobj) throws JSONException
		{
			// TODO(impl)
		}
	}

	/** What a running sync has done so far; reset on logout. */
	public static class SyncROT
	{
		public void resetObjSyncRuntime()
		{
			// TODO(impl)
		}
	}

	private SyncROT _syncROT = new SyncROT();

	public boolean isSyncInProgress()
	{
		return false; // TODO(impl)
	}

	/** Syncs the event from the server now (the settings dialog's Sync now, the first start). */
	public boolean SyncNow(int eventId, boolean showProgress)
	{
		return false; // TODO(impl)
	}

	public boolean DoForwardSync(int eventId)
	{
		return false; // TODO(impl)
	}

	/** Starts a forward sync in place of an action when rows are pending; the notify continues the action. */
	public boolean ForwadSyncOnCustomAction(INotify notify, int eventId)
	{
		return false; // TODO(impl)
	}

	public void syncDataOnAction(Integer[] propIds, INotify notify, Cookie cookie)
	{
		// TODO(impl)
	}

	public void processObjectSync(DAOInstanceData[] objects, int eventId)
	{
		// TODO(impl)
	}

	public void syncObjectWithId(int objectType, int id, int eventId)
	{
		// TODO(impl)
	}

	/** Object type -> number of rows still waiting for forward sync. */
	public Hashtable<Integer, Integer> fwdSyncPendingObjects(int eventId)
	{
		return new Hashtable<Integer, Integer>(); // TODO(impl)
	}

	public SyncROT getSyncROT()
	{
		return _syncROT;
	}

	public void SyncDataOnPN(int[] syncGroups, int eventId)
	{
		// TODO(impl)
	}

	public void saveAttendeeDataFromLogin(Object attendeeData, int eventId)
	{
		// TODO(impl)
	}
}
