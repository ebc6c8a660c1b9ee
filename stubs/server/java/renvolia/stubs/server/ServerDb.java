// Part of the replacement for the event app's backend, which can't be had: its database. A fresh
// in-memory H2 database per server, loaded from stubs/server/seed: the server's own tables in
// schema PUBLIC, and per event (EV100, EV42, ...) the device tables that EZREADER_SYNC hands out.
// Also runs the server-side filters and the sync (dump and upsert) over these tables.
package renvolia.stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ServerDb
{
	final Connection conn;
	final File seedDir;

	ServerDb(File seedDir) throws Exception
	{
		this.seedDir = seedDir;
		// The driver is used directly, not through DriverManager, so it also works inside a test
		// sandbox class loader.
		conn = new org.h2.Driver().connect("jdbc:h2:mem:rv" + UUID.randomUUID().toString().replace("-", "")
			+ ";DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", new Properties());
		load();
	}

	static File findSeed()
	{
		String prop = System.getProperty("renvolia.seed.dir");
		if (prop != null)
			return new File(prop);
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile())
		{
			File s = new File(d, "stubs/server/seed");
			if (s.isDirectory())
				return s;
		}
		throw new IllegalStateException("stubs/server/seed not found from " + new File("").getAbsolutePath());
	}

	private void runScript(File f) throws SQLException
	{
		try (Statement st = conn.createStatement())
		{
			st.execute("RUNSCRIPT FROM '" + f.getAbsolutePath().replace("'", "''") + "' CHARSET 'UTF-8'");
		}
	}

	private void load() throws Exception
	{
		runScript(new File(seedDir, "server.sql"));
		JsonObject filters = Json.parse(read("filters.json")).getAsJsonObject();
		File[] files = seedDir.listFiles();
		Arrays.sort(files);
		for (File f : files)
		{
			Matcher m = Pattern.compile("event_(\\d+)\\.sql").matcher(f.getName());
			if (!m.matches())
				continue;
			String schema = "EV" + m.group(1);
			exec("CREATE SCHEMA " + schema);
			exec("SET SCHEMA " + schema);
			runScript(new File(seedDir, "event.sql"));
			runScript(f);
			for (JsonElement e : Json.asArr(filters.get("Local")))
			{
				JsonObject o = e.getAsJsonObject();
				JsonObject g = Json.asObj(o.get("GroupJson"));
				update("INSERT INTO cFilter (Id, LocalSql, SectionSql, SectionWhereSql, AllowOffline, GroupJson) VALUES (?,?,?,?,?,?)",
					o.get("Id").getAsInt(), Json.str(o, "LocalSql"), Json.str(o, "SectionSql"), Json.str(o, "SectionWhereSql"),
					Json.num(o, "AllowOffline", 0), g == null ? null : Json.ascii(Json.fillGroup(g, 0)));
			}
			exec("SET SCHEMA PUBLIC");
		}
		for (JsonElement e : Json.asArr(filters.get("Server")))
		{
			JsonObject o = e.getAsJsonObject();
			update("INSERT INTO Filter (Id, Sql, Props, NeedsUser) VALUES (?,?,?,?)", o.get("Id").getAsInt(),
				Json.str(o, "Sql"), Json.str(o, "Props"), Json.num(o, "NeedsUser", 0));
		}
		File[] layouts = new File(seedDir, "layouts").listFiles();
		Arrays.sort(layouts);
		for (File f : layouts)
		{
			if (!f.getName().endsWith(".json"))
				continue;
			JsonObject doc = Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			doc.remove("_comment");
			int ev = Json.num(doc.remove("EventId"), 0);
			JsonObject filled = Json.fillLayout(doc);
			update("INSERT INTO Layout (Id, EventId, Json) VALUES (?,?,?)",
				filled.getAsJsonObject("Layout").get("I").getAsInt(), ev, Json.ascii(filled));
		}
		// Version 1 is the seed's state; later changes raise it.
		for (Map<String, Object> r : query("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME LIKE 'EV%'"))
			version(Integer.parseInt(((String)r.get("SCHEMA_NAME")).substring(2)));
	}

	String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(seedDir, name).toPath()), StandardCharsets.UTF_8);
	}

	void exec(String sql) throws SQLException
	{
		try (Statement st = conn.createStatement())
		{
			st.execute(sql);
		}
	}

	private PreparedStatement prepare(String sql, Object... args) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps;
	}

	int update(String sql, Object... args) throws SQLException
	{
		try (PreparedStatement ps = prepare(sql, args))
		{
			return ps.executeUpdate();
		}
	}

	/** All rows, each as column label -> value (labels as written in the query). */
	List<Map<String, Object>> query(String sql, Object... args) throws SQLException
	{
		List<Map<String, Object>> rows = new ArrayList<>();
		try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery())
		{
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next())
			{
				Map<String, Object> row = new HashMap<>();
				for (int c = 1; c <= md.getColumnCount(); c++)
				{
					Object v = rs.getObject(c);
					row.put(md.getColumnLabel(c), v instanceof java.sql.Clob ? rs.getString(c) : v);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	Map<String, Object> first(String sql, Object... args) throws SQLException
	{
		List<Map<String, Object>> rows = query(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}

	static int asInt(Object v, int def)
	{
		if (v instanceof Number)
			return ((Number)v).intValue();
		try
		{
			return v == null ? def : Integer.parseInt(v.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	static String schema(int eventId)
	{
		return "EV" + eventId;
	}

	boolean hasEvent(int eventId) throws SQLException
	{
		return first("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?", schema(eventId)) != null;
	}

	/** Makes unqualified table names resolve in the event's schema first, then in PUBLIC. */
	void useEvent(int eventId) throws SQLException
	{
		exec("SET SCHEMA " + schema(eventId));
		exec("SET SCHEMA_SEARCH_PATH " + schema(eventId) + ", PUBLIC");
	}

	void usePublic() throws SQLException
	{
		exec("SET SCHEMA PUBLIC");
		exec("SET SCHEMA_SEARCH_PATH PUBLIC");
	}

	// ---- server filters (EZREADER_RUN_FILTER) ----

	private static final Pattern PARAM = Pattern.compile("@(Pm|Rx)(\\d+)|@ctx|@ev");

	/**
	 * Runs filter SQL over the event's tables. @PmN binds the condition value of ordinal N, @RxN the
	 * same value as a case-insensitive regular expression (a LIKE pattern or a full-text phrase
	 * '"w*" OR "v*"' as the app sends it), @ctx the user id, @ev the event id. Sorting is by field
	 * ordinal; paging returns PageSize+1 rows so the app can tell that more exist.
	 */
	JsonObject runFilter(int eventId, String sql, String props, Map<Integer, String> conds, int userId,
		int[] sortOrdinals, boolean[] sortDesc, int pageSize, int pageNumber) throws SQLException
	{
		List<Object> binds = new ArrayList<>();
		Matcher m = PARAM.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			if (m.group().equals("@ctx"))
				binds.add(userId);
			else if (m.group().equals("@ev"))
				binds.add(eventId);
			else
			{
				String v = conds.get(Integer.parseInt(m.group(2)));
				binds.add(m.group(1).equals("Rx") ? searchRegex(v) : v);
			}
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		String q = sb.toString();
		boolean hasInstanceCol = Pattern.compile("(?i)\\bAS\\s+InstanceId\\b").matcher(q).find();
		if (sortOrdinals.length > 0)
		{
			StringBuilder order = new StringBuilder();
			for (int i = 0; i < sortOrdinals.length; i++)
			{
				// Ordinals are field positions (1-based); the column position skips InstanceId.
				int col = sortOrdinals[i] + (hasInstanceCol ? 1 : 0);
				order.append(i == 0 ? "" : ", ").append(col).append(sortDesc[i] ? " DESC" : " ASC");
			}
			q = "SELECT * FROM (" + q + ") q ORDER BY " + order;
		}
		if (pageSize > 0)
		{
			q = q + " LIMIT ? OFFSET ?";
			binds.add(pageSize + 1);
			binds.add(Math.max(0, pageNumber - 1) * pageSize);
		}
		String[] propIds = props == null || props.trim().isEmpty() ? new String[0] : props.split(",");
		JsonArray records = new JsonArray();
		useEvent(eventId);
		try (PreparedStatement ps = prepare(q, binds.toArray()); ResultSet rs = ps.executeQuery())
		{
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next())
			{
				int instanceId = 0;
				JsonArray data = new JsonArray();
				int field = 0;
				for (int c = 1; c <= md.getColumnCount(); c++)
				{
					if (md.getColumnLabel(c).equalsIgnoreCase("InstanceId"))
					{
						instanceId = asInt(rs.getObject(c), 0);
						continue;
					}
					String[] idPath = field < propIds.length ? propIds[field].trim().split(":", 2) : new String[] { "0" };
					data.add(Json.propData(asInt(idPath[0], 0), idPath.length > 1 ? idPath[1] : "", rs.getString(c)));
					field++;
				}
				records.add(Json.instance(instanceId, 0, data, null));
			}
		}
		finally
		{
			usePublic();
		}
		return Json.instance(0, 0, new JsonArray(), records);
	}

	static String searchRegex(String v)
	{
		if (v == null || v.trim().isEmpty())
			return "";
		v = v.trim();
		if (v.indexOf('"') >= 0)
		{
			StringBuilder alt = new StringBuilder();
			Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(v);
			while (m.find())
			{
				String w = m.group(1).replace("*", "").trim();
				if (w.isEmpty())
					continue;
				alt.append(alt.length() == 0 ? "" : "|").append(Pattern.quote(w));
			}
			return alt.length() == 0 ? "" : "\\b(" + alt + ")";
		}
		boolean anchored = !v.startsWith("%");
		StringBuilder re = new StringBuilder(anchored ? "^" : "");
		for (String part : v.replaceAll("^%+|%+$", "").split("%", -1))
			re.append(re.length() > (anchored ? 1 : 0) ? ".*" : "").append(Pattern.quote(part.replace("_", "")));
		return re.toString();
	}

	// ---- sync ----

	static final class Table
	{
		String name;
		List<String> cols = new ArrayList<>();
		List<String> types = new ArrayList<>();
		List<String> key = new ArrayList<>();
		String owner;
		boolean personal;
	}

	/** The device tables of an event: every table of its schema except those listed in NoSync. */
	List<Table> tables(int eventId) throws SQLException
	{
		List<Table> out = new ArrayList<>();
		DatabaseMetaData md = conn.getMetaData();
		List<String> names = new ArrayList<>();
		try (ResultSet rs = md.getTables(null, schema(eventId), null, new String[] { "TABLE", "BASE TABLE" }))
		{
			while (rs.next())
				names.add(rs.getString("TABLE_NAME"));
		}
		names.sort(String.CASE_INSENSITIVE_ORDER);
		for (String n : names)
		{
			if (first("SELECT TableName FROM PUBLIC.NoSync WHERE LOWER(TableName) = LOWER(?)", n) != null)
				continue;
			Table t = new Table();
			t.name = n;
			try (ResultSet rs = md.getColumns(null, schema(eventId), n, null))
			{
				while (rs.next())
				{
					t.cols.add(rs.getString("COLUMN_NAME"));
					int dt = rs.getInt("DATA_TYPE");
					boolean integer = dt == Types.INTEGER || dt == Types.BIGINT || dt == Types.SMALLINT
						|| dt == Types.TINYINT || dt == Types.BOOLEAN;
					boolean real = dt == Types.DOUBLE || dt == Types.REAL || dt == Types.FLOAT || dt == Types.DECIMAL
						|| dt == Types.NUMERIC;
					t.types.add(integer ? "INTEGER" : real ? "REAL" : "TEXT");
				}
			}
			try (ResultSet rs = md.getPrimaryKeys(null, schema(eventId), n))
			{
				Map<Integer, String> k = new HashMap<>();
				while (rs.next())
					k.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
				for (int i = 1; i <= k.size(); i++)
					t.key.add(k.get(i));
			}
			Map<String, Object> rule = first("SELECT OwnerColumn, Personal FROM PUBLIC.SyncRule WHERE LOWER(TableName) = LOWER(?)", n);
			if (rule != null)
			{
				t.owner = (String)rule.get("OwnerColumn");
				t.personal = asInt(rule.get("Personal"), 0) == 1;
			}
			out.add(t);
		}
		return out;
	}

	static String quote(String ident)
	{
		return "\"" + ident.replace("\"", "\"\"") + "\"";
	}

	/**
	 * The event's data version: a number that grows whenever the content of its device tables
	 * changes (a hash of all rows is compared with the one seen last time).
	 */
	int version(int eventId) throws Exception
	{
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		for (Table t : tables(eventId))
		{
			md5.update(t.name.getBytes(StandardCharsets.UTF_8));
			String order = t.key.isEmpty() ? "" : " ORDER BY " + String.join(", ", t.key.stream().map(ServerDb::quote).toArray(String[]::new));
			try (Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM " + schema(eventId) + "." + quote(t.name) + order))
			{
				int n = rs.getMetaData().getColumnCount();
				while (rs.next())
					for (int c = 1; c <= n; c++)
						md5.update((String.valueOf(rs.getString(c)) + "\u0001").getBytes(StandardCharsets.UTF_8));
			}
		}
		String hash = new java.math.BigInteger(1, md5.digest()).toString(16);
		Map<String, Object> row = first("SELECT Version, Hash FROM DataVersion WHERE EventId = ?", eventId);
		if (row == null)
		{
			update("INSERT INTO DataVersion (EventId, Version, Hash) VALUES (?, 1, ?)", eventId, hash);
			return 1;
		}
		int v = asInt(row.get("Version"), 1);
		if (!hash.equals(row.get("Hash")))
		{
			v++;
			update("UPDATE DataVersion SET Version = ?, Hash = ? WHERE EventId = ?", v, hash, eventId);
		}
		return v;
	}

	/** VersionInfo tables: {Name, Columns, Types, Key, Rows}; "{BASE}" in texts becomes the base URL. */
	JsonArray dump(int eventId, int userId, String baseUrl) throws SQLException
	{
		JsonArray out = new JsonArray();
		for (Table t : tables(eventId))
		{
			String sql = "SELECT * FROM " + schema(eventId) + "." + quote(t.name);
			List<Object> args = new ArrayList<>();
			if (t.personal && t.owner != null)
			{
				sql += " WHERE " + quote(t.owner) + " = ?";
				args.add(userId);
			}
			if (!t.key.isEmpty())
				sql += " ORDER BY " + String.join(", ", t.key.stream().map(ServerDb::quote).toArray(String[]::new));
			JsonArray rows = new JsonArray();
			try (PreparedStatement ps = prepare(sql, args.toArray()); ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					JsonArray r = new JsonArray();
					for (int c = 0; c < t.cols.size(); c++)
					{
						Object v = rs.getObject(c + 1);
						if (v == null)
							r.add(com.google.gson.JsonNull.INSTANCE);
						else if (t.types.get(c).equals("INTEGER"))
							r.add(rs.getLong(c + 1));
						else if (t.types.get(c).equals("REAL"))
							r.add(rs.getDouble(c + 1));
						else
							r.add(rs.getString(c + 1).replace("{BASE}", baseUrl));
					}
					rows.add(r);
				}
			}
			JsonObject to = Json.obj("Name", t.name);
			to.add("Columns", strings(t.cols));
			to.add("Types", strings(t.types));
			to.add("Key", strings(t.key));
			to.add("Rows", rows);
			out.add(to);
		}
		return out;
	}

	private static JsonArray strings(List<String> l)
	{
		JsonArray a = new JsonArray();
		for (String s : l)
			a.add(s);
		return a;
	}

	/**
	 * Upserts forward-synced rows by their table's key. Returns {accepted, refused}. Only tables
	 * with an owner column take rows, and those rows belong to the user: personal tables get the
	 * owner set to the user, other owned tables (Attendee) accept only the user's own row. Sync
	 * flags are stored as 0; cLeadsUser stays as the server has it (no device makes a leads user).
	 * Lead rows are taken only from a leads user of the event.
	 */
	int[] upsert(int eventId, JsonArray tablesIn, int userId, boolean leadsUser) throws SQLException
	{
		Map<String, Table> known = new HashMap<>();
		for (Table t : tables(eventId))
			known.put(t.name.toLowerCase(), t);
		int ok = 0, refused = 0;
		for (JsonElement te : tablesIn)
		{
			JsonObject to = Json.asObj(te);
			Table t = to == null ? null : known.get(String.valueOf(Json.str(to, "Name")).toLowerCase());
			JsonArray rows = to == null ? new JsonArray() : Json.asArr(to.get("Rows"));
			if (t == null || t.key.isEmpty() || t.owner == null || userId <= 0 || (!leadsUser && t.name.equalsIgnoreCase("lead")))
			{
				refused += rows.size();
				continue;
			}
			List<String> inCols = new ArrayList<>();
			for (JsonElement c : Json.asArr(to.get("Columns")))
				inCols.add(Json.str(c));
			for (JsonElement re : rows)
			{
				JsonArray r = Json.asArr(re);
				Map<String, Object> values = new HashMap<>();
				for (int i = 0; i < inCols.size() && i < r.size(); i++)
					for (String col : t.cols)
						if (col.equalsIgnoreCase(inCols.get(i)))
							values.put(col, Json.str(r.get(i)));
				for (String col : t.cols)
					if (col.equalsIgnoreCase("cFwdSyncRequired") || col.equalsIgnoreCase("cFwdSyncReq"))
						values.put(col, "0");
					else if (col.equalsIgnoreCase("cLeadsUser"))
						values.remove(col);
				if (t.personal)
					values.put(t.owner, Integer.toString(userId));
				else if (asInt(values.get(t.owner), -1) != userId)
				{
					refused++;
					continue;
				}
				boolean hasKey = true;
				for (String k : t.key)
					hasKey &= values.get(k) != null;
				if (!hasKey)
				{
					refused++;
					continue;
				}
				List<String> cols = new ArrayList<>(values.keySet());
				String sql = "MERGE INTO " + schema(eventId) + "." + quote(t.name) + " ("
					+ String.join(", ", cols.stream().map(ServerDb::quote).toArray(String[]::new)) + ") KEY ("
					+ String.join(", ", t.key.stream().map(ServerDb::quote).toArray(String[]::new)) + ") VALUES ("
					+ String.join(", ", java.util.Collections.nCopies(cols.size(), "?")) + ")";
				try
				{
					update(sql, cols.stream().map(values::get).toArray());
					ok++;
				}
				catch (SQLException e)
				{
					refused++;
				}
			}
		}
		return new int[] { ok, refused };
	}

	void close()
	{
		try
		{
			exec("SHUTDOWN");
			conn.close();
		}
		catch (SQLException e)
		{
			// already closed
		}
	}
}
