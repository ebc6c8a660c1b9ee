package renvolia.mobile.app;

import android.content.Context;

import java.util.Vector;

import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * An event's local SQLite database (file event_<id>.db in the app's databases dir).
 */
public class ADDStore implements IDevStore
{
	private int _eventId;

	public ADDStore(int eventId)
	{
		_eventId = eventId;
	}

	/** Called by ADDApp.onCreate before anything else; loads native libraries the store needs. */
	public static void loadLibs(Context context)
	{
		// TODO(impl)
	}

	public int getEventId()
	{
		return _eventId;
	}

	@Override
	public DAOInstanceData getRowsForRawSQL(String sql, String[] params)
	{
		// TODO(impl)
		return null;
	}

	@Override
	public void execRawSql(String sql, Vector params, Object unused)
	{
		// TODO(impl)
	}

	@Override
	public String storeImage(String source, String name)
	{
		// TODO(impl)
		return null;
	}

	@Override
	public void CloseDB()
	{
		// TODO(impl)
	}
}
