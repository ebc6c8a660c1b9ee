package renvolia.mobile.framework;

import java.util.Vector;

import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * Per-event settings kept in the event's store (table cConfig): 5 last login, 6 login state, 7
 * mobile configuration mode, 9 terms accepted, 16 logged in through single sign-on, 102 push
 * received, 1004 current event and 1005 offline mode (under the master event), 1006 auto sync.
 */
public class ConfigMgr
{
	public String getValue(int key, int eventId)
	{
		// The key is matched as text. A missing key gives null.
		DAOInstanceData rows = StoreMgr.getDevStore(eventId).getRowsForRawSQL(
				"SELECT cValue FROM cConfig WHERE cKey = ?", new String[] { Integer.toString(key) });
		return Utilities.getValuefromInstanceData(rows, 0, 0, null);
	}

	public void setValue(int key, String value, int eventId)
	{
		Vector params = new Vector();
		params.addElement(Integer.toString(key));
		params.addElement(value);
		// INSERT OR REPLACE keeps one value per key, so setting a key again overwrites it.
		StoreMgr.getDevStore(eventId).execRawSql("INSERT OR REPLACE INTO cConfig (cKey, cValue) VALUES (?, ?)", params, null);
	}

	/** A setting of the master event as a number; 0 when it is not set. */
	public int getIntValue(int key)
	{
		// Always reads the master event's store, whatever event is current. A missing or
		// non-numeric value gives 0.
		String value = getValue(key, Application.getMasterEventId());
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
