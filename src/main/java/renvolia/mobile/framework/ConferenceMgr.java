package renvolia.mobile.framework;

/**
 * The event's theme and branding, from its global configuration.
 */
public class ConferenceMgr
{
	private int _eventId;

	public ConferenceMgr(int eventId)
	{
		_eventId = eventId;
	}

	public Constants.GetThemeColors GetThemeColors()
	{
		return null; // TODO(impl)
	}

	public int GetDashboardCustomBackgroundColor()
	{
		return 0; // TODO(impl)
	}

	public int GetDashboardMenuItemTileBGColor()
	{
		return 0; // TODO(impl)
	}

	public int GetDashboardMenuIconFillColor()
	{
		return 0; // TODO(impl)
	}

	public int GetDashboardMenuItemTextColor()
	{
		return 0; // TODO(impl)
	}

	public boolean GetSponsorOnTop()
	{
		return false; // TODO(impl)
	}
}
