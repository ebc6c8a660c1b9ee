package renvolia.mobile.framework;

/**
 * The event's theme and branding, from its global configuration: the theme colours
 * ("ThemeColors"), the dashboard colours ("DashboardCustomBackgroundColor",
 * "DashboardMenuItemTileBGColor", "DashboardMenuIconFillColor", "DashboardMenuItemTextColor",
 * each "#rrggbb"; an empty one takes a theme colour) and "SponsorOnTop" ("1" when the sponsor
 * banner is at the top).
 */
public class ConferenceMgr
{
	private int _eventId;
	private Constants.GetThemeColors _themeColors;

	public ConferenceMgr(int eventId)
	{
		_eventId = eventId;
	}

	public synchronized Constants.GetThemeColors GetThemeColors()
	{
		// Built once per manager under the lock. A later change to ThemeColors is not seen by this
		// instance.
		if (_themeColors == null)
			_themeColors = new Constants.GetThemeColors(StoreMgr.getGlobalConfig(_eventId).GetValue("ThemeColors"));
		return _themeColors;
	}

	private int color(String configId, String themeKey)
	{
		// A blank or whitespace-only setting takes the theme colour instead.
		String value = StoreMgr.getGlobalConfig(_eventId).GetValue(configId).trim();
		if (value.length() == 0)
			return GetThemeColors().getColor(themeKey);
		String h = value.startsWith("#") ? value.substring(1) : value;
		long v = Long.parseLong(h, 16);
		// Six or fewer hex digits get opaque alpha, e.g. "#1F4E79" gives 0xFF1F4E79. Eight digits
		// keep their own alpha. Non-hex text throws NumberFormatException.
		return (int)(h.length() <= 6 ? (0xFF000000L | v) : v);
	}

	public int GetDashboardCustomBackgroundColor()
	{
		return color("DashboardCustomBackgroundColor", "GRID_BG");
	}

	public int GetDashboardMenuItemTileBGColor()
	{
		return color("DashboardMenuItemTileBGColor", "APP_BG_COLOR");
	}

	public int GetDashboardMenuIconFillColor()
	{
		return color("DashboardMenuIconFillColor", "THEME_COLOR1");
	}

	public int GetDashboardMenuItemTextColor()
	{
		return color("DashboardMenuItemTextColor", "GRID_TEXT");
	}

	public boolean GetSponsorOnTop()
	{
		return "1".equals(StoreMgr.getGlobalConfig(_eventId).GetValue("SponsorOnTop"));
	}
}
