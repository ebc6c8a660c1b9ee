package renvolia.mobile.app;

import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * Device calendar entries for sessions and other objects (objectType 23003 session, 12000111
 * paper/presenter, 10058, 12000044).
 */
public class ADDEventManager
{
	public static void AddToGoogleCalendar(int objectType, DAOInstanceData data, int eventId)
	{
		// TODO(impl)
	}

	public static void RemoveFromGoogleCalendar(int objectType, DAOInstanceData data, int eventId)
	{
		// TODO(impl)
	}

	public static void addEventDataToCalendar(int objectType, DAOInstanceData data, int eventId)
	{
		// TODO(impl)
	}
}
