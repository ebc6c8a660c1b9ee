package renvolia.mobile.framework;

import java.util.Hashtable;

import org.json.me.JSONObject;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * Framework constants and the per-event global configuration.
 */
public class Constants
{
	/** Values of the composite data "ActionAlign". */
	public static class Alignment
	{
		public static final String TOP = "top";
		public static final String LEFT = "left";
		public static final String RIGHT = "right";
		public static final String CENTER = "center";
	}

	/**
	 * An event's global configuration (table GlobalConfig: cGlobalConfigID, cValue), read once
	 * and kept until the event's store is reset. Named settings are rows whose id is the
	 * accessor's name. A missing setting reads as "".
	 */
	public static class GlobalConfig
	{
		/** The device config key (ConfigMgr) of the device's own MCAutoSync, which a sync does not replace. */
		private static final int CFG_AUTO_SYNC = 1006;
		private final int _eventId;
		private Hashtable _values;

		public GlobalConfig(int eventId)
		{
			_eventId = eventId;
		}

		/**
		 * Loaded once under the lock. The map is filled locally and stored only when complete.
		 */
		private synchronized Hashtable values()
		{
			if (_values == null)
			{
				Hashtable values = new Hashtable();
				DAOInstanceData rows = StoreMgr.getDevStore(_eventId).getRowsForRawSQL(
						"SELECT cGlobalConfigID, cValue FROM GlobalConfig", null);
				// A null result or record list leaves the configuration empty, so every setting
				// reads "".
				for (int i = 0; rows != null && rows.RecordList != null && i < rows.RecordList.size(); i++)
				{
					DAOInstanceData row = (DAOInstanceData)rows.RecordList.elementAt(i);
					String id = ((DAOPropertyData)row.DataList.elementAt(0)).Value;
					String value = ((DAOPropertyData)row.DataList.elementAt(1)).Value;
					// Rows without an id are skipped. A null value is stored as "" because
					// Hashtable rejects null values.
					if (id != null)
						values.put(id, value == null ? "" : value);
				}
				// Put after the server rows, so the device's own MCAutoSync overrides the server's
				// value.
				String autoSync = Application.getTheConfigMgr().getValue(CFG_AUTO_SYNC, _eventId);
				if (autoSync != null)
					values.put("MCAutoSync", autoSync);
				_values = values;
			}
			return _values;
		}

		public String GetValue(String id)
		{
			String value = (String)values().get(id);
			// Never returns null; a missing id gives "".
			return value == null ? "" : value;
		}

		private int intValue(String id, int def)
		{
			try {
				// Empty or non-numeric text gives the default, e.g. an unset MCDefaultPageSize
				// gives 20.
				return Integer.parseInt(GetValue(id).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public String GetMCCleanUpScripts() { return GetValue("MCCleanUpScripts"); }
		public int GetMCUseDeviceTZ() { return intValue("MCUseDeviceTZ", 0); }
		public int GetMCDefaultPageSize() { return intValue("MCDefaultPageSize", 20); }
		public String GetMCTrackFilters() { return GetValue("MCTrackFilters"); }
		public String GetMCNotifications() { return GetValue("MCNotifications"); }
		public String GetAppfooter() { return GetValue("Appfooter"); }
		public String GetTrackURLProps() { return GetValue("TrackURLProps"); }
		public String GetMCDateFormat() { return GetValue("MCDateFormat"); }
		public String GetMCTimeFormat() { return GetValue("MCTimeFormat"); }
		public int GetAdTimervalue() { return intValue("AdTimervalue", 0); }

		public String GeturlDelimiter()
		{
			String d = GetValue("urlDelimiter");
			// An unset delimiter gives "&".
			return d.length() == 0 ? "&" : d;
		}

		/** Turns the periodic sync on (1) or off (0) for this run and in the device config, over the server's setting. */
		public void SetMCAutoSync(int value)
		{
			Application.getTheConfigMgr().setValue(CFG_AUTO_SYNC, Integer.toString(value), _eventId);
			// The cached map is updated as well as the store. The new value takes effect at once
			// and survives the next load.
			values().put("MCAutoSync", Integer.toString(value));
		}
	}

	/**
	 * The event's theme colours: the GlobalConfig row "ThemeColors" holds a JSON object of
	 * key -> "#rrggbb"; keys it lacks take the defaults below.
	 */
	public static class GetThemeColors
	{
		private static final String[][] DEFAULTS = {
			{ "THEME_COLOR1", "#1F4E79" }, { "THEME_COLOR2", "#E07B00" }, { "THEME_GRAY", "#9E9E9E" },
			{ "THEME_BLACK", "#212121" }, { "APP_BG_COLOR", "#FFFFFF" }, { "TEXT_COLOR", "#212121" },
			{ "TEXT_BG", "#FFFFFF" }, { "GRID_BG", "#E3ECF5" }, { "GRID_TEXT", "#1F4E79" },
			{ "ACTIONBODYCOLOR", "#F2F2F2" }, { "ACTION_BORDER_COLOR", "#1F4E79" }, { "ACTION_DESC_COLOR", "#424242" },
			{ "COMPOSITEHEADER_FONT_COLOR", "#FFFFFF" }, { "LID_COMPOSITEHEADERBG", "#1F4E79" },
			{ "DASHBOARD_COMPOSITEHEADERBG", "#1F4E79" }, { "DASHBOARD_COMPOSITEHEADER_FONT_COLOR", "#FFFFFF" },
			{ "DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR", "#CCFFFFFF" }, { "FORM_VIEW_SECTION_HEADER_BG_COLOR", "#DDE6EF" },
			{ "FORM_VIEW_TITLE_BG_COLOR", "#1F4E79" }, { "HMENUBG", "#1F4E79" }, { "HMENUBG_FOCUSED", "#E07B00" },
			{ "LIST_MENU_ICON_COLOR", "#1F4E79" }, { "LIST_MENU_LABEL_COLOR", "#212121" }, { "LYTHDR_BGCOLOR", "#1F4E79" },
			{ "SCROLL_HDR_BG", "#FFFFFF" }, { "SCROLL_HDR_CENTER_BAR", "#E07B00" }, { "SCROLL_HDR_OTHER_DATES", "#757575" },
			{ "SCROLL_HDR_OTHER_TXT", "#757575" }, { "SCROLL_HDR_SELECTED_DATE", "#1F4E79" }, { "SCROLL_HDR_TXT", "#212121" },
			{ "SIDE_MENU_BG_COLOR", "#263238" }, { "SIDE_MENU_ITEM_BG_COLOR", "#37474F" }, { "SIDE_MENU_ITEM_TEXT_COLOR", "#FFFFFF" },
			{ "SIDE_MENU_SECTION_NAME_COLOR", "#FFB74D" }, { "SIDE_MENU_SEPARATOR_COLOR", "#546E7A" },
			{ "TABLE_DEFAULT_ACTION_ICON_TINT", "#1F4E79" },
		};

		private final Hashtable _colors = new Hashtable();

		public GetThemeColors(String themeJson)
		{
			// Defaults go in first, so keys the JSON lacks keep them.
			for (int i = 0; i < DEFAULTS.length; i++)
				_colors.put(DEFAULTS[i][0], DEFAULTS[i][1]);
			if (themeJson != null && themeJson.trim().length() > 0)
			{
				try {
					JSONObject theme = new JSONObject(themeJson);
					// Only keys in DEFAULTS are read. Other keys in the JSON are ignored.
					for (int i = 0; i < DEFAULTS.length; i++)
						if (theme.has(DEFAULTS[i][0]))
							_colors.put(DEFAULTS[i][0], theme.getString(DEFAULTS[i][0]));
				} catch (Exception e) {
					// Malformed JSON is logged. The defaults, plus any keys read before the
					// failure, stand.
					RenvoliaException.InnerException(e);
				}
			}
		}

		/** The colour as an ARGB int ("#rrggbb" or "#aarrggbb"); black for an unknown key. */
		public int getColor(String key)
		{
			String c = (String)_colors.get(key);
			if (c == null)
				return 0xFF000000;
			String h = c.trim().startsWith("#") ? c.trim().substring(1) : c.trim();
			long v = Long.parseLong(h, 16);
			// Parsed as a long because eight hex digits overflow an int parse. "#CCFFFFFF" keeps
			// alpha 0xCC and gives 0xCCFFFFFF.
			return (int)(h.length() <= 6 ? (0xFF000000L | v) : v);
		}
	}
}
