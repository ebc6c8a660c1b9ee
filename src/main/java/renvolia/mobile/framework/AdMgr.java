package renvolia.mobile.framework;

/**
 * The event's banner ads, fetched from the server.
 */
public class AdMgr
{
	private int _eventId;

	public AdMgr(int eventId)
	{
		_eventId = eventId;
	}

	public void Init(int eventId)
	{
		// TODO(impl)
	}

	/** The number of ads, or -1 when they are not known. */
	public int hasAds()
	{
		return -1; // TODO(impl)
	}
}
