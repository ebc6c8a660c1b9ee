package renvolia.mobile.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * Device calendar entries for sessions and other objects (objectType 23003 session, 12000111
 * paper/presenter, 10058, 12000044). The instance data holds the properties below: a session's
 * form values, a presenter's details row (12002620) or a schedule row (12002259); the instance id
 * is the object's id. Each entry's description ends with ConstantString.Message.CALENDAR_OBJECTINFO,
 * whose last slot is "eventId:objectType:instanceId", so the entry can be found again to remove it.
 */
public class ADDEventManager
{
	static int PROPID_TITLE = 2301001;
	static int PROPID_ROOM = 2301002;
	static int PROPID_START = 2301003;
	static int PROPID_END = 2301004;
	static int PROPID_DESCRIPTION = 2301005;
	static int PROPID_PRESENTER_NAME = 2302001;
	static int PROPID_PAPER_TITLE = 2302102;

	public static void AddToGoogleCalendar(int objectType, DAOInstanceData data, int eventId)
	{
		// Without data or calendar permission nothing is written and nothing is reported.
		if (data == null || !hasPermission())
			return;
		try {
			ContentResolver cr = ADDApp.getTheApp().getContentResolver();
			long calendarId = getCalendarId(cr);
			// getCalendarId gives -1 when the provider returns no cursor or no calendar.
			if (calendarId < 0) {
				Trace.WriteInfo("ADDEventManager.AddToGoogleCalendar", "no calendar on the device");
				return;
			}

			String title = getValue(data, PROPID_TITLE);
			String description = getValue(data, PROPID_DESCRIPTION);
			if (objectType == 12000111) {
				// a presenter: the paper is the entry, the presenter's name its description
				title = getValue(data, PROPID_PAPER_TITLE);
				description = getValue(data, PROPID_PRESENTER_NAME);
				// An untitled paper takes the presenter's name as its title.
				if (title.length() == 0)
					title = description;
			}
			String location = getValue(data, PROPID_ROOM);
			long start = getTime(data, PROPID_START, eventId);
			long end = getTime(data, PROPID_END, eventId);
			// A missing end reads as 0 and would lie before start; it is clamped, giving a
			// zero-length entry.
			if (end < start)
				end = start;

			ContentValues values = new ContentValues();
			values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			values.put(CalendarContract.Events.TITLE, title);
			values.put(CalendarContract.Events.EVENT_LOCATION, location);
			// The key goes in the last slot. RemoveFromGoogleCalendar finds the entry only when
			// the format keeps the key between "***" marks. An empty description still fills its
			// slot with one line break.
			values.put(CalendarContract.Events.DESCRIPTION, String.format(ConstantString.Message.CALENDAR_OBJECTINFO,
					title, "\n", location, "\n", description.length() > 0 ? description + "\n\n" : "\n", "\n", objectKey(objectType, data, eventId)));
			values.put(CalendarContract.Events.DTSTART, start);
			values.put(CalendarContract.Events.DTEND, end);
			// DTSTART and DTEND are absolute milliseconds; the zone only affects how the calendar
			// shows them.
			values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			cr.insert(CalendarContract.Events.CONTENT_URI, values);
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			Trace.WriteInfo("ADDEventManager.AddToGoogleCalendar", e.getMessage());
		}
	}

	public static void RemoveFromGoogleCalendar(int objectType, DAOInstanceData data, int eventId)
	{
		if (data == null || !hasPermission())
			return;
		try {
			ContentResolver cr = ADDApp.getTheApp().getContentResolver();
			// The "***" on both sides keep key 1:5:7 from matching 11:5:7. Every entry carrying
			// the key is deleted.
			cr.delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.DESCRIPTION + " LIKE ?",
					new String[] { "%***" + objectKey(objectType, data, eventId) + "***%" });
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			Trace.WriteInfo("ADDEventManager.RemoveFromGoogleCalendar", e.getMessage());
		}
	}

	/** Writes one scheduled item when calendar sync is switched on, replacing an entry it wrote before. */
	public static void addEventDataToCalendar(int objectType, DAOInstanceData data, int eventId)
	{
		// Removing first keeps a repeated call from leaving duplicate entries.
		RemoveFromGoogleCalendar(objectType, data, eventId);
		AddToGoogleCalendar(objectType, data, eventId);
	}

	private static boolean hasPermission()
	{
		return Application.getTheApp() != null
				&& Application.getTheApp().GetDeviceFactory().GetUtil().checkCalendarPermission();
	}

	private static String objectKey(int objectType, DAOInstanceData data, int eventId)
	{
		// Event 100, type 23003 and instance 57 give "100:23003:57".
		return eventId + ":" + objectType + ":" + data.InstanceId;
	}

	/** The first calendar the device offers, or -1 when there is none. */
	private static long getCalendarId(ContentResolver cr)
	{
		// Ordered by _ID, so the lowest id is taken and the choice stays the same between calls.
		Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[] { CalendarContract.Calendars._ID },
				null, null, CalendarContract.Calendars._ID);
		if (c == null)
			return -1;
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	private static String getValue(DAOInstanceData data, int propId)
	{
		if (data.DataList == null)
			return "";
		for (int i = 0; i < data.DataList.size(); i++) {
			DAOPropertyData pd = (DAOPropertyData) data.DataList.elementAt(i);
			// The first property with the id wins; a null value reads as "".
			if (pd.Id == propId)
				return pd.Value == null ? "" : pd.Value;
		}
		return "";
	}

	/**
	 * A date value in milliseconds: "/Date(ms)/" or ms as filter rows hold it, or a form's save
	 * format "yyyy-MM-dd HH:mm" (ADDForm.getFormattedDateValueForSave: UTC wall time, or device
	 * time when the event uses the device's time zone). 0 when absent or unreadable.
	 */
	private static long getTime(DAOInstanceData data, int propId, int eventId)
	{
		String value = getValue(data, propId).trim();
		try {
			// Any value Long.parseLong rejects, an empty one included, falls through to the date
			// formats.
			return Long.parseLong(Utilities.jsonStringToDateTicks(value));
		} catch (NumberFormatException e) {
			// not ticks: the form's format below
		}
		try {
			// "yyyy-MM-dd" is 10 characters, so a longer value is read with its time and a shorter
			// one at midnight. An empty value fails to parse and gives 0.
			SimpleDateFormat format = new SimpleDateFormat(value.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.US);
			// Without a zone set, the format reads the value in the device's zone.
			if (StoreMgr.getGlobalConfig(eventId).GetMCUseDeviceTZ() != 1)
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(value).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
