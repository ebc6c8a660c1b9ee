package renvolia.mobile.framework;

/**
 * The event's own labels (table Label): captions that replace the default ones, and the
 * <STRID_...> tokens in names and messages.
 */
public class ExtLabelMgr
{
	private int _eventId;

	public ExtLabelMgr(int eventId)
	{
		_eventId = eventId;
	}

	public boolean HasString(int category, int id, String defaultValue)
	{
		return false; // TODO(impl)
	}

	public String GetString(int category, int id, String defaultValue)
	{
		return defaultValue; // TODO(impl)
	}

	public String GetCompositeString(String text)
	{
		return text; // TODO(impl)
	}
}
