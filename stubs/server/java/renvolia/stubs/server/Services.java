// Part of the replacement for the event app's backend, which can't be had: the server methods the
// app calls (POST <base>/svc/<METHOD>), each computed from the server's database.
package renvolia.stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Services
{
	/** What a method answers: the envelope's ErrorCode and ErrorMessage, and its Result. */
	static final class Reply
	{
		final int code;
		final String message;
		final JsonElement result;

		Reply(int code, String message, Object result)
		{
			this.code = code;
			this.message = message == null ? "" : message;
			this.result = Json.el(result);
		}
	}

	/** One request: the method, its positional arguments and what the context tells. */
	static final class Call
	{
		String method;
		JsonArray args = new JsonArray();
		int ev;
		String token = "";
		int userId;
		String device = "";

		JsonElement arg(int i)
		{
			return i < args.size() ? args.get(i) : null;
		}

		String s(int i)
		{
			return Json.str(arg(i));
		}

		int n(int i, int def)
		{
			return Json.num(arg(i), def);
		}

		JsonObject o(int i)
		{
			return Json.asObj(arg(i));
		}
	}

	private static final Reply INVALID_USER = new Reply(-100, "Invalid user.", null);
	private static final String NOT_LEADS_USER = "You are not a leads user.";
	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

	private final ServerDb db;
	private final ReplacementServer server;
	private final SecureRandom random = new SecureRandom();

	Services(ServerDb db, ReplacementServer server)
	{
		this.db = db;
		this.server = server;
	}

	Call call(String method, JsonObject body) throws Exception
	{
		Call c = new Call();
		c.method = method;
		JsonObject ctx = Json.asObj(body.get("ctx"));
		c.args = Json.asArr(body.get("args"));
		if (ctx != null)
		{
			c.token = Json.str(ctx, "SessionGUID") == null ? "" : Json.str(ctx, "SessionGUID");
			for (JsonElement kv : Json.asArr(ctx.get("Data")))
			{
				String k = Json.str(Json.asObj(kv), "Key");
				String v = Json.str(Json.asObj(kv), "Value");
				if ("ev".equals(k))
					c.ev = ServerDb.asInt(v, 0);
				else if ("imei".equals(k) || ("d".equals(k) && c.device.isEmpty()))
					c.device = v == null ? "" : v;
			}
		}
		c.userId = userOf(c.token);
		return c;
	}

	int userOf(String token) throws Exception
	{
		if (token == null || token.isEmpty())
			return 0;
		Map<String, Object> row = db.first("SELECT AttendeeId FROM Session WHERE Token = ?", token);
		return row == null ? 0 : ServerDb.asInt(row.get("AttendeeId"), 0);
	}

	Reply dispatch(Call c) throws Exception
	{
		switch (c.method)
		{
		case "EZREADER_GET_LAYOUT": return getLayout(c);
		case "EZREADER_SYNC": return sync(c);
		case "EZREADER_FORWARD_SYNC": return forwardSync(c);
		case "EZREADER_GET_ADS": return ads(c);
		case "EZREADER_LOGIN": return login(c);
		case "EZREADER_REGISTER_LOGIN": return register(c);
		case "EZREADER_CHANGE_PASSWORD": return changePassword(c);
		case "EZREADER_RUN_FILTER": return runFilter(c);
		case "CU_EMAILMEMYPASSWORD": return emailMyPassword(c);
		case "CU_HANDLE_PNREGISTRATION": return pnRegistration(c);
		case "CU_LOGOUT": return logout(c);
		case "CU_SUBMIT_FEEDBACK": return feedback(c);
		case "CU_SUBMIT_LIVE_FEEDBACK": return liveFeedback(c);
		case "CU_SCAN_LEAD_ONLINE": return scanLead(c);
		case "CU_SAVE_LEADS_NOTES_ONLINE": return leadNotes(c);
		case "CU_SET_APPOINTMENT_SCAN_DETAILS": return appointmentScan(c);
		case "CU_VERIFY_PURCHASE_ANDROID": return verifyPurchase(c);
		case "CU_GET_MOBJECTS_ID": return objectIds(c);
		case "CU_EMAILMYTOTEBAG": return mailList(c, "My tote bag", "tote bag", "No Documents found in your tote bag.");
		case "CU_EMAILALLFROMMYMEETING": return mailList(c, "My Meeting items", "meeting items", "No items found in My Meeting.");
		case "CU_GET_VIRTUAL_MEETING_URL": return virtualMeeting(c);
		case "CU_CREATE_ACTIVITY_POST": return activityPost(c);
		case "CU_GET_SINGLESIGNON_APS": return sso(c);
		case "CU_GET_SINGLESIGNON_APS_2": return sso2(c);
		// generic action services named by the seed's layouts (action Mode 2)
		case "CU_SESSION_CHECKIN": return checkIn(c);
		case "CU_SAVE_PROFILE": return saveProfile(c);
		case "CU_RESET_PASSWORD": return resetPassword(c);
		case "CU_SHARE_TODO": return shareTodo(c);
		default: return new Reply(-1, "Unknown method: " + c.method, null);
		}
	}

	// ---- helpers ----

	private String ev(int eventId)
	{
		return ServerDb.schema(eventId);
	}

	private int masterEventId() throws Exception
	{
		return ServerDb.asInt(db.first("SELECT SettingValue FROM Setting WHERE Name = 'MasterEventId'").get("SettingValue"), 100);
	}

	private String newToken()
	{
		byte[] b = new byte[24];
		random.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	private void mail(String to, String subject, String body) throws Exception
	{
		db.update("INSERT INTO Outbox (MailTo, Subject, Body) VALUES (?,?,?)", to, subject, body);
	}

	private static Reply op(int error, String message, int id)
	{
		return new Reply(error, message, Json.opResult(error, message, id, ""));
	}

	private static String now()
	{
		return "/Date(" + System.currentTimeMillis() + ")/";
	}

	private int nextId(String table, String col) throws Exception
	{
		return ServerDb.asInt(db.first("SELECT COALESCE(MAX(" + col + "), 0) + 1 AS N FROM " + table).get("N"), 1);
	}

	/** Signs the attendee in for the event: a new session and the DAOAuthResult for it. */
	private Reply session(int attendeeId, int eventId, String device, String data) throws Exception
	{
		if (!db.hasEvent(eventId) || db.first("SELECT Id FROM " + ev(eventId) + ".Attendee WHERE Id = ?", attendeeId) == null)
			return new Reply(0, "", Json.auth(-1, "Sorry, unrecognized username or password.", null, 0, 0, null));
		String token = newToken();
		db.update("INSERT INTO Session (Token, AttendeeId, EventId, DeviceId, Created) VALUES (?,?,?,?,?)",
			token, attendeeId, eventId, device, now());
		Map<String, Object> evRow = db.first("SELECT HomeLayoutId FROM " + ev(masterEventId()) + ".Event WHERE Id = ?", eventId);
		int home = evRow == null ? 0 : ServerDb.asInt(evRow.get("HomeLayoutId"), 0);
		return new Reply(0, "", Json.auth(0, "", token, attendeeId, home, data));
	}

	private Map<String, Object> credential(String email) throws Exception
	{
		return email == null ? null : db.first("SELECT AttendeeId, Email, Password FROM Credential WHERE LOWER(Email) = LOWER(?)", email.trim());
	}

	private String emailOf(int attendeeId) throws Exception
	{
		Map<String, Object> r = db.first("SELECT Email FROM Credential WHERE AttendeeId = ?", attendeeId);
		return r == null ? null : (String)r.get("Email");
	}

	// ---- layouts, sync, ads ----

	private Reply getLayout(Call c) throws Exception
	{
		int id = c.n(0, 0), eventId = c.n(1, c.ev);
		Map<String, Object> row = db.first("SELECT Json FROM Layout WHERE Id = ? AND (EventId = 0 OR EventId = ?)", id, eventId);
		if (row == null)
			return new Reply(-1, "Unknown layout: " + id, null);
		return new Reply(0, "", Json.parse((String)row.get("Json")));
	}

	private Reply sync(Call c) throws Exception
	{
		// The known version (argument 2) is not used to skip tables: the user's own rows depend on who
		// asks, so every sync hands out the full set.
		int eventId = c.n(0, c.ev);
		if (!db.hasEvent(eventId))
			return new Reply(-1, "Unknown event: " + eventId, null);
		JsonObject info = Json.obj("Version", db.version(eventId));
		info.add("Tables", db.dump(eventId, c.userId, server.baseUrl()));
		return new Reply(0, "", info);
	}

	private Reply forwardSync(Call c) throws Exception
	{
		int eventId = c.n(0, c.ev);
		if (!db.hasEvent(eventId))
			return op(-1, "Unknown event: " + eventId, 0);
		int[] r = db.upsert(eventId, Json.asArr(c.arg(1)), c.userId, leadsUser(c, eventId));
		if (r[1] > 0)
			return op(-1, r[1] + " row(s) were refused.", r[0]);
		return op(0, "", r[0]);
	}

	private Reply ads(Call c) throws Exception
	{
		int eventId = c.n(0, c.ev);
		if (!db.hasEvent(eventId))
			return new Reply(-1, "Unknown event: " + eventId, null);
		JsonArray ads = new JsonArray();
		for (Map<String, Object> r : db.query("SELECT Id, Image, Url FROM " + ev(eventId) + ".Ad WHERE Active = 1 ORDER BY Id"))
			ads.add(Json.obj("Id", ServerDb.asInt(r.get("Id"), 0), "Image", r.get("Image"), "Url", r.get("Url")));
		return new Reply(0, "", Json.obj("Ads", ads));
	}

	// ---- account ----

	private Reply login(Call c) throws Exception
	{
		JsonObject inst = c.o(0);
		String email = Json.prop(inst, 2300305), password = Json.prop(inst, 2300307);
		String device = Json.prop(inst, 2300306);
		int eventId = ServerDb.asInt(Json.prop(inst, 2300304), c.ev);
		Map<String, Object> cred = credential(email);
		if (cred == null || password == null || !password.equals(cred.get("Password")))
			return new Reply(0, "", Json.auth(-1, "Sorry, unrecognized username or password.", null, 0, 0, null));
		return session(ServerDb.asInt(cred.get("AttendeeId"), 0), eventId, device == null ? c.device : device, null);
	}

	private Reply register(Call c) throws Exception
	{
		JsonObject inst = c.o(0);
		String email = Json.prop(inst, 2300305), password = Json.prop(inst, 2300307);
		String first = Json.prop(inst, 2300002), last = Json.prop(inst, 2300003), company = Json.prop(inst, 2300004);
		String device = c.s(3) == null ? c.device : c.s(3);
		if (email == null || !EMAIL.matcher(email.trim()).matches() || password == null || password.isEmpty())
			return new Reply(0, "", Json.auth(-1, "Please enter a valid e-mail address and a password.", null, 0, 0, null));
		if (credential(email) != null)
			return new Reply(0, "", Json.auth(-1, "This e-mail address is already registered.", null, 0, 0, null));
		if (!db.hasEvent(c.ev))
			return new Reply(0, "", Json.auth(-1, "Unknown event: " + c.ev, null, 0, 0, null));
		int id = Math.max(nextId("Credential", "AttendeeId"), nextId(ev(c.ev) + ".Attendee", "Id"));
		String alias = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
		for (int e : new int[] { c.ev, masterEventId() })
		{
			if (db.first("SELECT Id FROM " + ev(e) + ".Attendee WHERE Id = ?", id) != null)
				continue;
			db.update("INSERT INTO " + ev(e) + ".Attendee (Id, FirstName, LastName, Alias, Email, Company, RegistrationId, Vendor) VALUES (?,?,?,?,?,?,?,0)",
				id, first, last, alias.isEmpty() ? email : alias, email.trim(), company, "R" + id);
			db.update("INSERT INTO " + ev(e) + ".AttendeeSetting (cAttendeeId, cCalendarSync, cAutoSync, cLeadsUser, cBrainDateToken, cFwdSyncRequired) VALUES (?,0,0,0,?,0)",
				id, "bd-" + id);
		}
		db.update("INSERT INTO Credential (AttendeeId, Email, Password) VALUES (?,?,?)", id, email.trim(), password);
		JsonArray dl = new JsonArray();
		dl.add(Json.propData(2300305, "", email.trim()));
		dl.add(Json.propData(2300307, "", password));
		dl.add(Json.propData(2300306, "", device));
		return session(id, c.ev, device, Json.ascii(Json.instance(206, 0, dl, null)));
	}

	private Reply changePassword(Call c) throws Exception
	{
		JsonObject inst = c.o(0);
		String email = Json.prop(inst, 2300305);
		if ((email == null || email.isEmpty()) && c.userId > 0)
			email = emailOf(c.userId);
		String old = Json.prop(inst, 2300307), newPassword = Json.prop(inst, -1);
		Map<String, Object> cred = credential(email);
		if (cred == null || old == null || !old.equals(cred.get("Password")))
			return new Reply(0, "", Json.auth(-1, "The old password is not correct.", null, 0, 0, null));
		if (newPassword == null || newPassword.isEmpty())
			return new Reply(0, "", Json.auth(-1, "Please enter a new password.", null, 0, 0, null));
		if (newPassword.equals(old))
			return new Reply(0, "", Json.auth(-1, "New password should be different from old password.", null, 0, 0, null));
		db.update("UPDATE Credential SET Password = ? WHERE AttendeeId = ?", newPassword, cred.get("AttendeeId"));
		return new Reply(0, "", Json.auth(0, "", c.token.isEmpty() ? null : c.token, ServerDb.asInt(cred.get("AttendeeId"), 0), 0, null));
	}

	private Reply emailMyPassword(Call c) throws Exception
	{
		JsonArray dl = Json.asArr(Json.asObj(c.arg(0)) == null ? null : c.o(0).get("DataList"));
		String email = dl.size() > 0 ? Json.str(Json.asObj(dl.get(0)), "Value") : null;
		Map<String, Object> cred = credential(email);
		if (cred == null)
			return op(-1, "Invalid user.", 0);
		mail((String)cred.get("Email"), "Your password", "Your password is: " + cred.get("Password"));
		return op(0, "Your password has been e-mailed to " + cred.get("Email") + ".", 0);
	}

	private Reply resetPassword(Call c) throws Exception
	{
		Map<String, Object> cred = credential(Json.prop(c.o(0), 2300305));
		if (cred == null)
			return op(-1, "No account was found for this e-mail address.", 0);
		String pwd = newToken().substring(0, 10);
		db.update("UPDATE Credential SET Password = ? WHERE AttendeeId = ?", pwd, cred.get("AttendeeId"));
		mail((String)cred.get("Email"), "Your new password", "Your new password is: " + pwd);
		return op(0, "A new password has been e-mailed to " + cred.get("Email") + ".", 0);
	}

	private Reply logout(Call c) throws Exception
	{
		JsonObject bc = c.o(0);
		String token = bc != null && Json.str(bc, "SessionGUID") != null ? Json.str(bc, "SessionGUID") : c.token;
		if (token == null || db.update("DELETE FROM Session WHERE Token = ?", token) == 0)
			return INVALID_USER;
		return op(0, "You have been logged out.", 0);
	}

	private Reply sso(Call c) throws Exception
	{
		String email = null;
		try
		{
			JsonObject profile = Json.parse(c.s(0)).getAsJsonObject();
			for (String k : new String[] { "email", "Email", "mail" })
				if (email == null)
					email = Json.str(profile, k);
		}
		catch (Exception e)
		{
			// not a profile
		}
		Map<String, Object> cred = credential(email);
		if (cred == null)
			return new Reply(0, "", Json.auth(-1, "Login authorization failed", null, 0, 0, null));
		return session(ServerDb.asInt(cred.get("AttendeeId"), 0), c.ev, c.device, null);
	}

	/** Exchanges an authorization code that the stand-in identity step (GET <base>/sso/code) issued. */
	private Reply sso2(Call c) throws Exception
	{
		JsonArray a = Json.asArr(c.arg(0));
		String clientId = a.size() > 1 ? Json.str(a.get(1)) : null, redirect = a.size() > 3 ? Json.str(a.get(3)) : null;
		String code = a.size() > 4 ? Json.str(a.get(4)) : null, verifier = a.size() > 5 ? Json.str(a.get(5)) : null;
		Map<String, Object> row = db.first("SELECT Code, ClientId, RedirectUri, Challenge, Email FROM SsoCode WHERE Code = ? AND Used = 0", code);
		boolean ok = row != null && String.valueOf(row.get("ClientId")).equals(clientId)
			&& String.valueOf(row.get("RedirectUri")).equals(redirect);
		if (ok && row.get("Challenge") != null)
		{
			byte[] h = MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII));
			ok = Base64.getUrlEncoder().withoutPadding().encodeToString(h).equals(row.get("Challenge"));
		}
		Map<String, Object> cred = ok ? credential((String)row.get("Email")) : null;
		if (cred == null)
			return new Reply(0, "", Json.auth(-1, "Login authorization failed", null, 0, 0, null));
		db.update("UPDATE SsoCode SET Used = 1 WHERE Code = ?", code);
		return session(ServerDb.asInt(cred.get("AttendeeId"), 0), c.ev, c.device, null);
	}

	/** The identity step the SSO flow needs: a one-time code for a known e-mail address. */
	String issueSsoCode(String email, String clientId, String redirect, String challenge) throws Exception
	{
		if (credential(email) == null)
			return null;
		String code = newToken();
		db.update("INSERT INTO SsoCode (Code, ClientId, RedirectUri, Challenge, Email, Used) VALUES (?,?,?,?,?,0)",
			code, clientId, redirect, challenge, email);
		return code;
	}

	private Reply pnRegistration(Call c) throws Exception
	{
		if (!db.hasEvent(c.ev))
			return new Reply(-1, "Unknown event: " + c.ev, null);
		String device = c.s(0), token = c.s(1);
		int status = c.n(2, 0), prev = c.n(3, 0);
		Map<String, Object> row = prev > 0 ? db.first("SELECT Id, Token FROM PnRegistration WHERE Id = ?", prev) : null;
		if (row == null)
			row = db.first("SELECT Id, Token FROM PnRegistration WHERE DeviceId = ? AND EventId = ?", device, c.ev);
		if (row == null)
		{
			int id = nextId("PnRegistration", "Id");
			db.update("INSERT INTO PnRegistration (Id, DeviceId, EventId, Token, AttendeeId, Status) VALUES (?,?,?,?,?,?)",
				id, device, c.ev, "-1".equals(token) ? null : token, c.userId, status);
			return new Reply(0, "", id);
		}
		db.update("UPDATE PnRegistration SET DeviceId = ?, Token = ?, AttendeeId = ?, Status = ? WHERE Id = ?", device,
			"-1".equals(token) ? row.get("Token") : token, c.userId > 0 ? c.userId : 0, status, row.get("Id"));
		return new Reply(0, "", ServerDb.asInt(row.get("Id"), 0));
	}

	// ---- filters ----

	private Reply runFilter(Call c) throws Exception
	{
		JsonObject info = c.o(0);
		int fid = Json.num(info, "FilterId", 0);
		Map<String, Object> f = db.first("SELECT Sql, Props, NeedsUser FROM Filter WHERE Id = ?", fid);
		if (f == null)
			return new Reply(-1, "Unknown filter: " + fid, null);
		if (ServerDb.asInt(f.get("NeedsUser"), 0) == 1 && c.userId <= 0)
			return INVALID_USER;
		// a device-level request (the subscription check) names no event: the master event's
		if (c.ev > 0 && !db.hasEvent(c.ev))
			return new Reply(-1, "Unknown event: " + c.ev, null);
		int ev = c.ev > 0 ? c.ev : masterEventId();
		Map<Integer, String> conds = new HashMap<>();
		for (JsonElement e : Json.asArr(info.get("ConditionValues")))
			conds.put(Json.num(Json.asObj(e), "Ordinal", 0), Json.str(Json.asObj(e), "Value"));
		String props = (String)f.get("Props");
		List<String> propList = props == null ? new ArrayList<>() : List.of(props.split(","));
		JsonArray sorts = Json.asArr(info.get("SortColumns"));
		int[] ords = new int[sorts.size()];
		boolean[] desc = new boolean[sorts.size()];
		for (int i = 0; i < ords.length; i++)
		{
			JsonObject s = Json.asObj(sorts.get(i));
			int pid = Json.num(s, "PropertyId", -1), ord = Json.num(s, "Order", 1);
			for (int k = 0; pid > 0 && k < propList.size(); k++)
				if (propList.get(k).trim().split(":")[0].equals(Integer.toString(pid)))
					ord = k + 1;
			ords[i] = Math.max(1, ord);
			desc[i] = Json.num(s, "Direction", 0) == 1;
		}
		JsonObject page = Json.asObj(info.get("PageInfo"));
		return new Reply(0, "", db.runFilter(ev, (String)f.get("Sql"), props, conds, c.userId, ords, desc,
			Json.num(page, "PageSize", 0), Json.num(page, "PageNumber", 1)));
	}

	private Reply objectIds(Call c) throws Exception
	{
		int instanceId = c.n(1, 0);
		JsonArray out = new JsonArray();
		for (Map<String, Object> r : db.query("SELECT SecurityLevelId FROM AttendeeSecurity WHERE AttendeeId = ?", instanceId))
		{
			JsonArray dl = new JsonArray();
			dl.add(Json.propData(1200011012, "", String.valueOf(r.get("SecurityLevelId"))));
			out.add(Json.instance(instanceId, ServerDb.asInt(c.s(0), 12000116), dl, null));
		}
		return new Reply(0, "", out);
	}

	// ---- polls ----

	private Reply feedback(Call c) throws Exception
	{
		if (c.userId <= 0)
			return new Reply(0, "", Json.pollResult(-100, "Please log in to submit your feedback."));
		int objType = c.n(0, 0);
		String instId = c.s(1);
		String pollSql = objType == 23003 ? "SELECT Json FROM Poll WHERE Id = (SELECT Poll FROM Agenda WHERE Id = ?)"
			: objType == 10062 ? "SELECT Json FROM Poll WHERE Id = (SELECT cExhibitorFBPoll FROM Exhibitor WHERE Id = ?)"
			: objType == 12000111 ? "SELECT Json FROM Poll WHERE Id = (SELECT cPoll FROM ConfexPaper WHERE cId = ?)"
			: "SELECT Json FROM Poll WHERE Id = ?";
		db.useEvent(c.ev);
		Map<String, Object> poll;
		try
		{
			poll = db.first(pollSql, ServerDb.asInt(instId, 0));
		}
		finally
		{
			db.usePublic();
		}
		if (poll == null)
			return new Reply(0, "", Json.pollResult(-1, "Unknown poll."));
		Matcher m = Pattern.compile("\\((\\d+)").matcher(String.valueOf(Json.str(Json.parse((String)poll.get("Json")).getAsJsonObject(), "EndTime")));
		if (m.find() && Long.parseLong(m.group(1)) < System.currentTimeMillis())
			return new Reply(0, "", Json.pollResult(-1, "This poll is closed."));
		String qnr = ev(c.ev) + ".QnResult";
		db.update("DELETE FROM " + qnr + " WHERE cAttendeeId = ? AND cRelObj = ? AND cRelID = ?", c.userId, objType, instId);
		String response = newToken().substring(0, 12);
		List<JsonObject> votes = new ArrayList<>();
		for (JsonElement v : Json.asArr(c.arg(3)))
		{
			JsonObject vo = Json.asObj(v);
			if (vo == null)
				continue;
			if (vo.has("RecordList") && vo.get("RecordList").isJsonArray())
				for (JsonElement child : vo.getAsJsonArray("RecordList"))
					votes.add(Json.asObj(child));
			else
				votes.add(vo);
		}
		for (JsonObject v : votes)
			db.update("INSERT INTO " + qnr + " (cid, cIdLocal, cQnr, cQuestion, cOption, cOptionData, cRelObj, cRelID, cResponse, cIsDeleted, cObjectType, cInstanceId, cAttendeeId, cFwdSyncRequired) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,0)",
				nextId(qnr, "cid"), Json.str(v, "LocalId"), c.n(2, 0), Json.num(v, "QuestionId", 0), Json.num(v, "OptionId", 0),
				Json.str(v, "Data"), objType, instId, response, Json.num(v, "IsDeleted", 0), Json.num(v, "ObjectType", 0),
				Json.num(v, "InstanceId", 0), c.userId);
		return new Reply(0, "", Json.pollResult(0, "Thank you for your feedback."));
	}

	private Reply liveFeedback(Call c) throws Exception
	{
		if (c.userId <= 0)
			return new Reply(0, "", Json.pollResult(-100, "Please log in to vote."));
		int q = c.n(0, 0);
		if (db.first("SELECT cId FROM " + ev(c.ev) + ".Question WHERE cId = ?", q) == null)
			return new Reply(0, "", Json.pollResult(-1, "Unknown question."));
		String t = ev(c.ev) + ".LiveQnResult";
		if (db.first("SELECT cId FROM " + t + " WHERE cQuestion = ? AND cAttendeeId = ?", q, c.userId) != null)
			return new Reply(0, "", Json.pollResult(-1, "You have already voted."));
		String local = newToken().substring(0, 12);
		for (JsonElement o : Json.asArr(c.arg(1)))
			db.update("INSERT INTO " + t + " (cId, cIdLocal, cQuestion, cOptionOrder, cAttendeeId, cFwdSyncRequired) VALUES (?,?,?,?,?,0)",
				nextId(t, "cId"), local, q, Json.num(o, 0), c.userId);
		return new Reply(0, "", Json.pollResult(0, "Thank you for voting."));
	}

	// ---- leads ----

	/** Whether the user is a leads user of the event; the seed makes nobody one and no device can. */
	private boolean leadsUser(Call c, int eventId) throws Exception
	{
		return db.first("SELECT cAttendeeId FROM " + ev(eventId) + ".AttendeeSetting WHERE cAttendeeId = ? AND cLeadsUser = 1", c.userId) != null;
	}

	private Reply scanLead(Call c) throws Exception
	{
		if (c.userId <= 0)
			return INVALID_USER;
		if (!leadsUser(c, c.ev))
			return new Reply(-1, NOT_LEADS_USER, Json.opResult(-1, NOT_LEADS_USER, -1, ""));
		JsonObject in = c.o(0);
		String reg = Json.prop(in, 1200007315);
		String session = Json.prop(in, 1200007203), track = Json.prop(in, 1200007207);
		Map<String, Object> att = reg == null ? null
			: db.first("SELECT Id, Alias, Company, Title, Email FROM " + ev(c.ev) + ".Attendee WHERE RegistrationId = ?", reg.trim());
		if (reg == null || reg.trim().isEmpty() || (att == null && !"<unknown>".equals(reg)))
			return new Reply(-1, "Please enter a valid Registration ID.", Json.opResult(-1, "Please enter a valid Registration ID.", -1, ""));
		String lead = ev(c.ev) + ".lead";
		Map<String, Object> dup = db.first("SELECT cRecordId FROM " + lead + " WHERE cOwnerId = ? AND cRegistrationId = ? AND COALESCE(cSessionId,'') = COALESCE(?,'') AND COALESCE(cTrackId,'') = COALESCE(?,'') AND cRegistrationId <> '<unknown>'",
			c.userId, reg.trim(), session, track);
		if (dup != null)
			return new Reply(0, "This user has already been scanned", Json.opResult(0, "", ServerDb.asInt(dup.get("cRecordId"), 0), ""));
		int id = nextId(lead, "cRecordId");
		String name = pick(Json.prop(in, 1200007309), att, "Alias");
		String local = Json.prop(in, 1200007318);
		db.update("INSERT INTO " + lead + " (cid, cRecordId, cAttendeeId, cRegistrationId, cName, cTitle, cCompany, cEmail, cPhone, cNotes, cSessionId, cTrackId, cHasTicket, cOrigin, cOwnerId, cFwdSyncRequired) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)",
			local == null || local.isEmpty() ? "s" + id : local, id, att == null ? 0 : att.get("Id"), reg.trim(), name,
			pick(Json.prop(in, 1200007310), att, "Title"), pick(Json.prop(in, 1200007311), att, "Company"),
			pick(Json.prop(in, 1200007313), att, "Email"), Json.prop(in, 1200007320), Json.prop(in, 1200007312), session, track,
			Json.prop(in, 1200007379), ServerDb.asInt(Json.prop(in, 1200007323), 0), c.userId);
		String msg = "Lead captured: " + (name == null || name.isEmpty() ? reg.trim() : name) + ".";
		return new Reply(0, msg, Json.opResult(0, msg, id, ""));
	}

	private static String pick(String given, Map<String, Object> att, String col)
	{
		return given != null && !given.isEmpty() ? given : att == null ? given : (String)att.get(col);
	}

	private Reply leadNotes(Call c) throws Exception
	{
		if (c.userId <= 0)
			return INVALID_USER;
		if (!leadsUser(c, c.ev))
			return op(-1, NOT_LEADS_USER, 0);
		JsonObject in = c.o(0);
		String notes = Json.prop(in, 1200007312);
		int n = db.update("UPDATE " + ev(c.ev) + ".lead SET cNotes = ? WHERE cOwnerId = ? AND (cRecordId = ? OR cid = ?)",
			notes, c.userId, ServerDb.asInt(Json.prop(in, 1200007301), -1), String.valueOf(Json.prop(in, 1200007318)));
		if (n == 0)
			return op(-1, "Lead not found.", 0);
		return op(0, "Notes saved.", 0);
	}

	private Reply appointmentScan(Call c) throws Exception
	{
		if (c.userId <= 0)
			return INVALID_USER;
		JsonObject in = c.o(0);
		if (in == null || Json.asArr(in.get("DataList")).size() == 0)
			return op(-1, "Nothing to record.", 0);
		db.update("INSERT INTO AppointmentScan (EventId, AttendeeId, Data, Created) VALUES (?,?,?,?)", c.ev, c.userId,
			Json.ascii(in.get("DataList")), now());
		return op(0, "Stop has been recorded.", 0);
	}

	// ---- purchases ----

	/**
	 * Arguments as ADDPurchaseManager sends them: uid, device, provider, orderData, itemId, package,
	 * productId, nonce, notification, 0. Verified only from the order data (the billing host's order
	 * JSON): the item's product, in the purchased state (0), for a user signed in on that device.
	 */
	private Reply verifyPurchase(Call c) throws Exception
	{
		int provider = c.n(2, 0);
		JsonObject order;
		try
		{
			order = Json.asObj(Json.parse(c.s(3)));
		}
		catch (RuntimeException e)
		{
			order = null;
		}
		boolean purchased = order != null && c.s(4) != null && c.s(4).equals(Json.str(order, "productId"))
			&& Json.num(order, "purchaseState", -1) == 0
			&& db.first("SELECT AttendeeId FROM Session WHERE AttendeeId = ? AND DeviceId = ?", c.n(0, 0), c.s(1)) != null;
		Map<String, Object> product = !purchased ? null : db.first("SELECT ProductId, IntervalMinutes FROM Product WHERE ProductId = ? AND (ProviderId = ? OR ? <= 0)",
			c.s(4), provider, provider);
		int verified = product == null ? 0 : 1;
		db.update("INSERT INTO Purchase (AttendeeId, DeviceId, ProviderId, ProductId, OrderData, OrderId, OrderTime, NotificationId, Verified, Created) VALUES (?,?,?,?,?,?,?,?,?,?)",
			c.n(0, 0), c.s(1), provider, product == null ? c.s(4) : product.get("ProductId"), c.s(3), c.s(6), c.s(7), c.s(8), verified, now());
		if (product == null)
			return new Reply(1, "Purchase could not be verified.", 1);
		db.update("MERGE INTO Subscription (DeviceId, Status, IntervalMinutes) KEY (DeviceId) VALUES (?, 1, ?)", c.s(1),
			ServerDb.asInt(product.get("IntervalMinutes"), 60));
		return new Reply(0, "", 0);
	}

	// ---- mails, meetings, posts ----

	private Reply mailList(Call c, String subject, String what, String empty) throws Exception
	{
		String to = c.s(0);
		if ((to == null || to.trim().isEmpty()) && c.userId > 0)
			to = emailOf(c.userId);
		if (to == null || !EMAIL.matcher(to.trim()).matches())
			return op(-1, "Please provide email address", 0);
		StringBuilder body = new StringBuilder();
		JsonObject list = c.o(1);
		for (JsonElement r : Json.asArr(list == null ? null : list.get("RecordList")))
		{
			List<String> vals = new ArrayList<>();
			for (JsonElement p : Json.asArr(Json.asObj(r) == null ? null : r.getAsJsonObject().get("DataList")))
				vals.add(String.valueOf(Json.str(Json.asObj(p), "Value")));
			body.append(String.join(" - ", vals)).append('\n');
		}
		if (body.length() == 0)
			return op(-1, empty, 0);
		mail(to.trim(), subject, body.toString());
		return op(0, "Your " + what + " has been e-mailed to " + to.trim() + ".", 0);
	}

	private Reply virtualMeeting(Call c) throws Exception
	{
		if (c.userId <= 0)
			return INVALID_USER;
		JsonObject inst = c.o(0);
		int id = inst != null ? Json.num(inst, "InstanceId", 0) : c.n(0, 0);
		Map<String, Object> r = db.first("SELECT cVirtualUrl FROM " + ev(c.ev) + ".Agenda WHERE Id = ?", id);
		String url = r == null ? null : (String)r.get("cVirtualUrl");
		if (url == null || url.isEmpty())
			return new Reply(-1, "No virtual meeting is available for this session.", null);
		url = url.replace("{BASE}", server.baseUrl()) + (url.contains("?") ? "&" : "?") + "attendee=" + c.userId;
		JsonArray dl = new JsonArray();
		dl.add(Json.propData(2302414, "", url));
		return new Reply(0, "", Json.instance(id, 23003, dl, null));
	}

	private Reply activityPost(Call c) throws Exception
	{
		if (c.userId <= 0)
			return new Reply(-100, "Invalid user.", "Invalid user.");
		String ext = c.s(1) == null ? "" : c.s(1).toLowerCase();
		String text = c.s(3) == null ? "" : c.s(3).trim();
		byte[] image = c.s(2) == null || c.s(2).isEmpty() ? new byte[0] : Base64.getDecoder().decode(c.s(2));
		String refusal = image.length > 1024 * 1024 ? "The image is too big."
			: image.length > 0 && !(ext.equals(".jpg") || ext.equals(".jpeg") || ext.equals(".png")) ? "Unsupported image type."
			: image.length == 0 && text.isEmpty() ? "Please enter some text or choose a photo." : null;
		if (refusal != null)
			return new Reply(-1, refusal, refusal);
		int id = nextId("ActivityPost", "Id");
		db.update("INSERT INTO ActivityPost (Id, EventId, AttendeeId, PostText, FileName, Ext, Image, Created) VALUES (?,?,?,?,?,?,?,?)",
			id, c.ev, c.userId, text, c.s(0), ext, image, now());
		return op(0, "Posted.", id);
	}

	// ---- generic action services ----

	private Reply checkIn(Call c) throws Exception
	{
		if (c.userId <= 0)
			return INVALID_USER;
		JsonObject inst = c.o(0);
		int sessionId = inst != null ? Json.num(inst, "InstanceId", 0) : c.n(0, 0);
		Map<String, Object> s = db.first("SELECT Title FROM " + ev(c.ev) + ".Agenda WHERE Id = ?", sessionId);
		if (s == null)
			return op(-1, "Unknown session.", 0);
		if (db.first("SELECT Id FROM CheckIn WHERE EventId = ? AND SessionId = ? AND AttendeeId = ?", c.ev, sessionId, c.userId) != null)
			return op(0, "You are already checked in to " + s.get("Title") + ".", 0);
		db.update("INSERT INTO CheckIn (EventId, SessionId, AttendeeId, Created) VALUES (?,?,?,?)", c.ev, sessionId, c.userId, now());
		return op(0, "You are checked in to " + s.get("Title") + ".", sessionId);
	}

	/** Saves the profile form; the mandatory fields and names come from the profile layout's group. */
	private Reply saveProfile(Call c) throws Exception
	{
		if (c.userId <= 0)
			return INVALID_USER;
		JsonObject inst = c.o(0);
		Map<String, Object> layout = db.first("SELECT Json FROM Layout WHERE Id = 12000755");
		JsonArray fields = Json.parse((String)layout.get("Json")).getAsJsonObject().getAsJsonArray("Composites").get(0)
			.getAsJsonObject().getAsJsonObject("Meta").getAsJsonArray("Fields");
		JsonArray errors = new JsonArray();
		Map<String, String> values = new HashMap<>();
		for (JsonElement pe : Json.asArr(inst == null ? null : inst.get("DataList")))
			values.put(Integer.toString(Json.num(Json.asObj(pe), "Id", 0)), Json.str(Json.asObj(pe), "Value"));
		for (JsonElement fe : fields)
		{
			JsonObject f = fe.getAsJsonObject();
			String id = f.get("I").getAsString();
			if (!values.containsKey(id))
				continue;
			String v = values.get(id);
			if (f.get("M").getAsBoolean() && (v == null || v.trim().isEmpty()))
				errors.add(Json.obj("Name", Json.str(f, "N"), "Error", -1001));
			else if (f.get("T").getAsInt() == 15 && v != null && !v.trim().isEmpty() && !EMAIL.matcher(v.trim()).matches())
				errors.add(Json.obj("Name", Json.str(f, "N"), "Error", -1003));
			else if (id.equals("2300305") && v != null)
			{
				Map<String, Object> other = credential(v);
				if (other != null && ServerDb.asInt(other.get("AttendeeId"), 0) != c.userId)
					errors.add(Json.obj("Name", Json.str(f, "N"), "Error", -1002));
			}
		}
		if (errors.size() > 0)
		{
			JsonObject r = Json.opResult(-1, "", 0, "");
			r.add("PropError", errors);
			return new Reply(0, "", r);
		}
		for (Map<String, Object> m : db.query("SELECT PropId, ColumnName FROM PropertyMap WHERE TableName = 'Attendee'"))
		{
			String id = String.valueOf(m.get("PropId"));
			if (values.containsKey(id))
				db.update("UPDATE " + ev(c.ev) + ".Attendee SET " + ServerDb.quote((String)m.get("ColumnName")) + " = ? WHERE Id = ?",
					values.get(id), c.userId);
		}
		if (values.get("2300305") != null && !values.get("2300305").trim().isEmpty())
			db.update("UPDATE Credential SET Email = ? WHERE AttendeeId = ?", values.get("2300305").trim(), c.userId);
		return op(0, "Saved.", c.userId);
	}

	/** Mails the to-do in the form (title 1005801, due 1005802, notes 1005803) to the signed-in user. */
	private Reply shareTodo(Call c) throws Exception
	{
		if (c.userId <= 0)
			return INVALID_USER;
		JsonObject inst = c.o(0);
		String title = Json.prop(inst, 1005801);
		if (title == null || title.trim().isEmpty())
		{
			JsonObject r = Json.opResult(-1, "", 0, "");
			JsonArray errors = new JsonArray();
			errors.add(Json.obj("Name", "To-do", "Error", -1001));
			r.add("PropError", errors);
			return new Reply(0, "", r);
		}
		String to = emailOf(c.userId);
		String due = Json.prop(inst, 1005802), notes = Json.prop(inst, 1005803);
		mail(to, "My to-do: " + title.trim(), title.trim() + (due == null || due.isEmpty() ? "" : "\nDue: " + due)
			+ (notes == null || notes.isEmpty() ? "" : "\n" + notes));
		return op(0, "The to-do has been e-mailed to " + to + ".", 0);
	}
}
