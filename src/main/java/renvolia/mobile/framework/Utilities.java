package renvolia.mobile.framework;

import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOConstraint;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * String, id, date and data helpers shared by the framework and the device code.
 */
public class Utilities
{
	private static int _lastLocalId;

	/** Replaces every occurrence of what in src. */
	public static String replace(String src, String what, String with)
	{
		// An empty what would match everywhere, so src is returned unchanged; a null with removes
		// every match.
		if (src == null || what == null || what.length() == 0)
			return src;
		return src.replace(what, with == null ? "" : with);
	}

	public static String replaceFirst(String src, String what, String with)
	{
		if (src == null || what == null)
			return src;
		int i = src.indexOf(what);
		if (i < 0)
			return src;
		return src.substring(0, i) + with + src.substring(i + what.length());
	}

	/**
	 * Splits on the whole delimiter (which may be several characters); empty tokens are kept.
	 * A null or empty string gives no tokens.
	 */
	public static String[] split_Str(String s, String delim)
	{
		if (s == null || s.length() == 0)
			return new String[0];
		Vector parts = new Vector();
		int start = 0;
		int i;
		// E.g. split_Str("a,,b", ",") gives {"a", "", "b"}; a trailing delimiter gives a last
		// empty token.
		while ((i = s.indexOf(delim, start)) >= 0)
		{
			parts.addElement(s.substring(start, i));
			start = i + delim.length();
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static String[] split(String s, String delim)
	{
		return split_Str(s, delim);
	}

	public static int[] split_Int(String s, String delim)
	{
		String[] parts = split_Str(s, delim);
		Vector ints = new Vector();
		for (int i = 0; i < parts.length; i++)
		{
			String p = parts[i].trim();
			// Blank tokens are skipped; any other token that is not a number throws
			// NumberFormatException.
			if (p.length() > 0)
				ints.addElement(Integer.valueOf(Integer.parseInt(p)));
		}
		int[] result = new int[ints.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ((Integer)ints.elementAt(i)).intValue();
		return result;
	}

	/**
	 * A new local record id: negative, so it never collides with an id the server gave, and
	 * unique within this run and across runs (it follows the clock).
	 */
	public static synchronized int getNumericId(int eventId)
	{
		// Tenths of a second, cut to nine digits and negated; e.g. 1712345678900 ms gives
		// -123456789.
		int id = -(int)((System.currentTimeMillis() / 100) % 1000000000L);
		// Two calls within the same tenth, or the nine-digit wrap, would repeat the id or raise
		// it; stepping one below the last id keeps ids strictly falling within a run.
		if (id >= _lastLocalId)
			id = _lastLocalId - 1;
		_lastLocalId = id;
		return id;
	}

	public static String getId(int eventId)
	{
		return Integer.toString(getNumericId(eventId));
	}

	/** "/Date(1700000000000)/" (or "/Date(1700000000000+0100)/") to "1700000000000". */
	public static String jsonStringToDateTicks(String json)
	{
		// Null reads as 0 ticks.
		if (json == null)
			return "0";
		int open = json.indexOf('(');
		// Without "(" the whole text is taken as ticks.
		if (open < 0)
			return json.trim();
		int end = open + 1;
		// A leading minus is kept for dates before 1970; the digits stop at the offset sign, so
		// "+0100" is dropped.
		if (end < json.length() && json.charAt(end) == '-')
			end++;
		while (end < json.length() && Character.isDigit(json.charAt(end)))
			end++;
		return json.substring(open + 1, end);
	}

	private static TimeZone eventTimeZone(int eventId)
	{
		String tz = StoreMgr.getGlobalConfig(eventId).GetValue("EventTimeZone");
		// An empty or missing setting falls back to the device's zone; TimeZone.getTimeZone gives
		// GMT for an id it does not know.
		return (tz == null || tz.length() == 0) ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
	}

	public static String getEventTimeZoneName(int eventId)
	{
		return eventTimeZone(eventId).getDisplayName(false, TimeZone.SHORT);
	}

	/** The event time zone's offset from UTC now, in milliseconds. */
	public static int getEventTimeZoneOffset(int eventId)
	{
		// Includes daylight saving in force now; e.g. a zone at UTC+2 gives 7200000.
		return eventTimeZone(eventId).getOffset(System.currentTimeMillis());
	}

	/** The text of column col of row row, or def when there is none. */
	public static String getValuefromInstanceData(DAOInstanceData data, int row, int col, String def)
	{
		if (data == null || data.RecordList == null || data.RecordList.size() <= row)
			return def;
		DAOInstanceData r = (DAOInstanceData)data.RecordList.elementAt(row);
		if (r.DataList == null || r.DataList.size() <= col)
			return def;
		String v = ((DAOPropertyData)r.DataList.elementAt(col)).Value;
		return v == null ? def : v;
	}

	public static DAOFilterConditionValue prepareCondition(int ordinal, String value)
	{
		DAOFilterConditionValue condition = new DAOFilterConditionValue();
		condition.Ordinal = ordinal;
		condition.Value = value;
		return condition;
	}

	/** Constraint id (as text) to the EnumOption[] of the group's enumeration constraints. */
	public static Hashtable getConstraintMapFromGroup(DAOADTGroup group)
	{
		Hashtable map = new Hashtable();
		if (group.Constraints == null)
			return map;
		for (int i = 0; i < group.Constraints.length; i++)
		{
			DAOConstraint constraint = group.Constraints[i];
			// Constraints without enumeration values are left out of the map.
			if (constraint.Enums == null)
				continue;
			EnumOption[] options = new EnumOption[constraint.Enums.length];
			for (int j = 0; j < options.length; j++)
				options[j] = new EnumOption(constraint.Enums[j].Value, constraint.Enums[j].Name);
			map.put(Integer.toString(constraint.Id), options);
		}
		return map;
	}

	public static String escapehtml(String s)
	{
		if (s == null)
			return null;
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/** "#rrggbb" to {r, g, b}. */
	public static int[] hex2Rgb(String hex)
	{
		String h = hex.trim();
		if (h.startsWith("#"))
			h = h.substring(1);
		// E.g. "#1a2b3c" gives {26, 43, 60}; text that is not hex throws NumberFormatException.
		int v = Integer.parseInt(h, 16);
		return new int[] { (v >> 16) & 0xff, (v >> 8) & 0xff, v & 0xff };
	}

	/** The property propId in dataList, or a new one holding def when it is absent. */
	public static DAOPropertyData FindData(Vector dataList, int propId, String def)
	{
		for (int i = 0; dataList != null && i < dataList.size(); i++)
		{
			DAOPropertyData p = (DAOPropertyData)dataList.elementAt(i);
			if (p.Id == propId)
				return p;
		}
		// The new property is not added to dataList, so changes to it are lost unless the caller
		// adds it.
		return new DAOPropertyData(propId, null, def);
	}
}
