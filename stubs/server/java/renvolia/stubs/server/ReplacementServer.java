// The replacement for the event app's backend, which can't be had: a small HTTP server on
// 127.0.0.1 that answers every call the app makes (POST <base>/svc/<METHOD> with the app's JSON
// envelope) and serves its plain resources (static files, downloadfile.aspx, the support
// chat page), computing every answer from its own database loaded from stubs/server/seed.
package renvolia.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ReplacementServer
{
	private static final String BASE_PATH = "/event/web";

	private final HttpServer http;
	private final ExecutorService pool;
	private final ServerDb db;
	private final Services services;
	private final File staticDir;

	private ReplacementServer(int port) throws Exception
	{
		File seed = ServerDb.findSeed();
		db = new ServerDb(seed);
		staticDir = new File(seed, "static");
		services = new Services(db, this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port) with a fresh database from the seed. */
	public static ReplacementServer start(int port)
	{
		try
		{
			return new ReplacementServer(port);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Replacement server failed to start: " + e, e);
		}
	}

	public int port()
	{
		return http.getAddress().getPort();
	}

	public String baseUrl()
	{
		return "http://127.0.0.1:" + port() + BASE_PATH;
	}

	public void stop()
	{
		http.stop(0);
		pool.shutdownNow();
		synchronized (db)
		{
			db.close();
		}
	}

	/** The mails the server has "sent": {to, subject, body}, oldest first. */
	public List<String[]> outbox()
	{
		List<String[]> out = new ArrayList<>();
		synchronized (db)
		{
			try
			{
				for (Map<String, Object> r : db.query("SELECT MailTo, Subject, Body FROM Outbox ORDER BY Id"))
					out.add(new String[] { (String)r.get("MailTo"), (String)r.get("Subject"), (String)r.get("Body") });
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}
		return out;
	}

	/** The server's database (schema PUBLIC: its own tables; EV<eventId>: the event's device tables). */
	public Connection db()
	{
		return db.conn;
	}

	public static void main(String[] args) throws Exception
	{
		ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Replacement server at " + server.baseUrl());
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getRawPath();
			if (!path.startsWith(BASE_PATH + "/"))
			{
				send(ex, 404, "text/plain", "Not found.".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String rest = path.substring(BASE_PATH.length() + 1);
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			if (rest.startsWith("svc/"))
				rpc(ex, rest.substring(4));
			else if (rest.startsWith("static/"))
				file(ex, URLDecoder.decode(rest.substring(7), StandardCharsets.UTF_8));
			else if (rest.startsWith("page/"))
				file(ex, rest.substring(5).split("/")[0] + ".html");
			else if (rest.equalsIgnoreCase("zendeskchat.html"))
				file(ex, "zendeskchat.html");
			else if (rest.equalsIgnoreCase("downloadfile.aspx"))
				download(ex, query.get("fN"), query.get("token"));
			else if (rest.equals("sso/code"))
				ssoCode(ex, query);
			else
				send(ex, 404, "text/plain", "Not found.".getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			send(ex, 500, "text/plain", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			ex.close();
		}
	}

	private void rpc(HttpExchange ex, String method) throws IOException
	{
		Services.Reply reply;
		try
		{
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			JsonObject req = body.trim().isEmpty() ? new JsonObject() : Json.parse(body).getAsJsonObject();
			synchronized (db)
			{
				reply = services.dispatch(services.call(method, req));
			}
		}
		catch (Exception e)
		{
			reply = new Services.Reply(-1, "The server could not process the request: " + e.getMessage(), null);
		}
		JsonObject d = Json.obj("__type", "Renvolia.Web.Common.OpResponse", "ErrorCode", reply.code,
			"ErrorMessage", reply.message, "Result", reply.result);
		JsonObject out = new JsonObject();
		out.add("d", d);
		send(ex, 200, "application/json; charset=utf-8", Json.ascii(out).getBytes(StandardCharsets.US_ASCII));
	}

	private void file(HttpExchange ex, String name) throws IOException
	{
		File f = new File(staticDir, name);
		if (name.contains("..") || !f.isFile())
		{
			send(ex, 404, "text/plain", "Not found.".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, contentType(name), Files.readAllBytes(f.toPath()));
	}

	private static String contentType(String name)
	{
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".html") ? "text/html" : n.endsWith(".pdf") ? "application/pdf"
			: n.endsWith(".svg") ? "image/svg+xml" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
			: n.endsWith(".js") ? "application/javascript" : n.endsWith(".css") ? "text/css" : "application/octet-stream";
	}

	/** downloadfile.aspx: the document for a valid session token, else the text "Invalid user.". */
	private void download(HttpExchange ex, String name, String token) throws Exception
	{
		int user;
		synchronized (db)
		{
			user = services.userOf(token);
		}
		if (user <= 0)
		{
			send(ex, 200, "text/plain", "Invalid user.".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String n = name == null ? "" : name.substring(name.lastIndexOf('/') + 1);
		File f = new File(staticDir, n);
		if (n.isEmpty() || n.contains("..") || !f.isFile() || !n.toLowerCase().endsWith(".pdf"))
		{
			send(ex, 200, "text/plain", "File not found.".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/pdf", Files.readAllBytes(f.toPath()));
	}

	/** The stand-in identity step: issues a one-time code for CU_GET_SINGLESIGNON_APS_2. */
	private void ssoCode(HttpExchange ex, Map<String, String> q) throws Exception
	{
		String code;
		synchronized (db)
		{
			code = services.issueSsoCode(q.get("email"), q.get("client_id"), q.get("redirect_uri"), q.get("code_challenge"));
		}
		if (code == null)
			send(ex, 400, "text/plain", "Unknown user.".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, "text/plain", code.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String raw)
	{
		Map<String, String> m = new HashMap<>();
		if (raw == null)
			return m;
		for (String kv : raw.split("&"))
		{
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(body);
		}
	}
}
