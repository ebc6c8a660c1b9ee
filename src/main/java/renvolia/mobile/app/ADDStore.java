package renvolia.mobile.app;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * An event's local SQLite database (file event_<id>.db in the app's databases dir).
 *
 * Values are bound, never pasted into the SQL: "?" takes the parameters in order, "@PmN" the
 * N-th parameter (a missing one is NULL, extra ones are ignored), "@ctx" the event's user id and
 * "@tzoffset" the event time zone's offset in seconds. A result column named InstanceId becomes
 * the row's InstanceId instead of a value.
 */
public class ADDStore implements IDevStore
{
	/**
	 * Static, so every store shares the context set by loadLibs.
	 */
	private static Context _context;

	private int _eventId;
	private SQLiteDatabase _db;

	public ADDStore(int eventId)
	{
		_eventId = eventId;
	}

	/** Called by ADDApp.onCreate before anything else: keeps the context the databases are opened in. */
	public static void loadLibs(Context context)
	{
		_context = context;
	}

	public int getEventId()
	{
		return _eventId;
	}

	/** Opens the database on first use and creates the device-only tables. */
	private synchronized SQLiteDatabase db()
	{
		// Also reopens after CloseDB, which leaves _db null.
		if (_db == null || !_db.isOpen())
		{
			// Without loadLibs the app object is used.
			Context context = _context != null ? _context : ADDApp.getTheApp();
			SQLiteDatabase db = context.openOrCreateDatabase("event_" + _eventId + ".db", Context.MODE_PRIVATE, null);
			// IF NOT EXISTS lets these statements run on every open and leaves existing tables and
			// data in place.
			db.execSQL("CREATE TABLE IF NOT EXISTS cConfig (cKey INTEGER PRIMARY KEY, cValue TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS cCredential (cKey TEXT PRIMARY KEY, cValue TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS cImage (cUrl TEXT PRIMARY KEY, cData BLOB)");
			db.execSQL("CREATE TABLE IF NOT EXISTS Download (cUri TEXT PRIMARY KEY, cLocalPath TEXT, cStatus INTEGER)");
			_db = db;
		}
		return _db;
	}

	/**
	 * Rewrites the placeholders to "?" and collects the values bound to them, in order. Quoted
	 * texts and names are left as they are.
	 */
	private String bind(String sql, Object[] params, Vector args)
	{
		StringBuffer out = new StringBuffer(sql.length());
		int next = 0;
		int i = 0;
		while (i < sql.length())
		{
			char c = sql.charAt(i);
			if (c == '\'' || c == '"')
			{
				// An unterminated quote copies the rest unchanged. A doubled quote, as in 'it''s',
				// is copied as two quoted runs, which gives the same text.
				int end = sql.indexOf(c, i + 1);
				end = end < 0 ? sql.length() : end + 1;
				out.append(sql, i, end);
				i = end;
			}
			else if (c == '?')
			{
				// "?" is counted apart from @PmN: "a=? AND b=@Pm1 AND c=?" binds params[0],
				// params[0], params[1]. A "?" past the last parameter binds NULL.
				args.addElement(params != null && next < params.length ? params[next] : null);
				next++;
				out.append('?');
				i++;
			}
			else if (c == '@' && sql.regionMatches(true, i, "@Pm", 0, 3) && i + 3 < sql.length() && Character.isDigit(sql.charAt(i + 3)))
			{
				int end = i + 3;
				while (end < sql.length() && Character.isDigit(sql.charAt(end)))
					end++;
				// A digit run too large for int makes parseInt throw, and run then returns no
				// rows.
				int n = Integer.parseInt(sql.substring(i + 3, end));
				args.addElement(params != null && n >= 1 && n <= params.length ? params[n - 1] : null);
				out.append('?');
				i = end;
			}
			else if (c == '@' && sql.regionMatches(true, i, "@ctx", 0, 4))
			{
				args.addElement(Long.valueOf(Application.getUserId(_eventId)));
				out.append('?');
				i += 4;
			}
			else if (c == '@' && sql.regionMatches(true, i, "@tzoffset", 0, 9))
			{
				// The offset is in milliseconds; 3600000 binds as 3600.
				args.addElement(Long.valueOf(Utilities.getEventTimeZoneOffset(_eventId) / 1000));
				out.append('?');
				i += 9;
			}
			else
			{
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	private static void bindValue(SQLiteProgram program, int index, Object value)
	{
		// Types not listed, such as Short, are bound as their text.
		if (value == null)
			program.bindNull(index);
		else if (value instanceof Integer || value instanceof Long)
			program.bindLong(index, ((Number)value).longValue());
		else if (value instanceof Double || value instanceof Float)
			program.bindDouble(index, ((Number)value).doubleValue());
		else if (value instanceof byte[])
			program.bindBlob(index, (byte[])value);
		else
			program.bindString(index, value.toString());
	}

	private static boolean isQuery(String sql)
	{
		int type = DatabaseUtils.getSqlStatementType(sql);
		// A statement starting with WITH is treated as a query too, so its rows are returned.
		return type == DatabaseUtils.STATEMENT_SELECT || type == DatabaseUtils.STATEMENT_PRAGMA
				|| sql.trim().regionMatches(true, 0, "with", 0, 4);
	}

	/** Runs a query (one DAOInstanceData per row) or a statement (no rows); errors give no rows. */
	private DAOInstanceData run(String sql, Object[] params)
	{
		DAOInstanceData result = new DAOInstanceData();
		result.DataList = new Vector();
		result.RecordList = new Vector();
		try
		{
			final Vector args = new Vector();
			String bound = bind(sql, params, args);
			SQLiteDatabase db = db();
			if (!isQuery(bound))
			{
				// Statements return the empty result; no row count is reported.
				db.execSQL(bound, args.toArray());
				return result;
			}
			// rawQuery takes only String arguments; binding in the factory keeps numbers, NULLs
			// and blobs typed.
			Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
				public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
					for (int i = 0; i < args.size(); i++)
						bindValue(query, i + 1, args.elementAt(i));
					return new SQLiteCursor(driver, editTable, query);
				}
			}, bound, null, null);
			try
			{
				String[] columns = cursor.getColumnNames();
				while (cursor.moveToNext())
				{
					DAOInstanceData row = new DAOInstanceData();
					row.DataList = new Vector();
					for (int i = 0; i < columns.length; i++)
					{
						String value;
						// DataList values are strings, so blobs become Base64 without line breaks.
						if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB)
							value = Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP);
						else
							value = cursor.getString(i);
						// The InstanceId column becomes the row's id and is left out of DataList.
						// The first argument below counts only the kept columns, so it runs 0, 1,
						// 2 without gaps.
						if ("InstanceId".equalsIgnoreCase(columns[i]))
						{
							row.InstanceId = toInt(value);
							continue;
						}
						row.DataList.addElement(new DAOPropertyData(row.DataList.size(), columns[i], value));
					}
					result.RecordList.addElement(row);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			// Logs the SQL as passed in, before the placeholders were rewritten.
			Trace.WriteInfo("ADDStore", "event " + _eventId + ": " + e.getMessage() + " in " + sql);
			RenvoliaException.InnerException(e);
		}
		return result;
	}

	private static int toInt(String value)
	{
		try {
			// Read as a double, so "12.0" gives 12; a null or non-numeric value gives 0.
			return value == null ? 0 : (int)Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public DAOInstanceData getRowsForRawSQL(String sql, String[] params)
	{
		return run(sql, params);
	}

	@Override
	public void execRawSql(String sql, Vector params, Object unused)
	{
		// The third argument is not used.
		run(sql, params == null ? null : params.toArray());
	}

	/**
	 * Copies the image at source (a URL, relative to the server when it starts with "./" or
	 * "../", or a local file) to name: an absolute path, or a file in the app's private files.
	 * Returns the path written, or null when the image could not be had.
	 */
	@Override
	public String storeImage(final String source, final String name)
	{
		final String[] path = new String[1];
		Runnable copy = new Runnable() {
			public void run() {
				path[0] = copyImage(source, name);
			}
		};
		// The download must not run on the UI thread; the caller waits for it all the same.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			Thread t = new Thread(copy, "ADDStore.storeImage");
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				RenvoliaException.InnerException(e);
			}
		}
		else
			copy.run();
		return path[0];
	}

	private String copyImage(String source, String name)
	{
		try
		{
			byte[] data;
			File local = new File(source);
			// A relative source, or an absolute path with no file behind it, is fetched as a URL.
			if (local.isAbsolute() && local.exists())
			{
				InputStream in = new FileInputStream(local);
				try {
					data = new byte[(int)local.length()];
					int read = 0;
					// read may return fewer bytes than asked, so it loops until the buffer is full
					// or the stream ends.
					while (read < data.length)
					{
						int n = in.read(data, read, data.length - read);
						if (n < 0)
							break;
						read += n;
					}
				} finally {
					in.close();
				}
			}
			else
			{
				IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
				IDevUtil.CommResponse response = util.getImageStream(util.prepareImageUrl(source));
				if (response.errorCode != 0 || response.byteContent == null)
				{
					Trace.WriteInfo("ADDStore.storeImage", source + ": " + response.errorMessage);
					return null;
				}
				data = response.byteContent;
			}
			File target = new File(name);
			OutputStream out;
			if (target.isAbsolute())
			{
				target.getParentFile().mkdirs();
				out = new FileOutputStream(target);
			}
			else
			{
				Context context = _context != null ? _context : ADDApp.getTheApp();
				// openFileOutput takes a bare file name; a name with a separator throws, and null
				// is returned.
				out = context.openFileOutput(name, Context.MODE_PRIVATE);
				target = context.getFileStreamPath(name);
			}
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return target.getAbsolutePath();
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			return null;
		}
	}

	@Override
	public synchronized void CloseDB()
	{
		// A later query opens the database again through db().
		if (_db != null)
		{
			_db.close();
			_db = null;
		}
	}
}
