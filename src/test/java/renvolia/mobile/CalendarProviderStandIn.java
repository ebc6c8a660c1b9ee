package renvolia.mobile;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's calendar provider (CalendarContract.AUTHORITY), which Robolectric does
 * not have: one calendar (id 1) and an Events table in an in-memory database, so the app's inserts,
 * queries and deletes run as on a device and can be read back.
 */
public class CalendarProviderStandIn extends ContentProvider
{
	private SQLiteDatabase db;

	/** Registers a fresh provider on the Robolectric host. */
	public static CalendarProviderStandIn register()
	{
		return Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
	}

	@Override
	public boolean onCreate()
	{
		// A null path gives an in-memory database, new for each registered provider, so nothing
		// carries over between tests.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY)");
		// Calendar 1 always exists, so events inserted with calendar_id 1 refer to a real
		// calendar.
		db.execSQL("INSERT INTO Calendars (_id) VALUES (1)");
		// Column names match the CalendarContract.Events constants, so the app's ContentValues and
		// projections work unchanged.
		db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, eventLocation TEXT,"
				+ " description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)");
		return true;
	}

	private static String table(Uri uri)
	{
		// Only a first path segment of "calendars" reads Calendars; every other URI goes to
		// Events. A URI with no path segment throws.
		return uri.getPathSegments().get(0).equals("calendars") ? "Calendars" : "Events";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// The new row id is appended to the URI; a failed insert gives id -1.
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
