package renvolia.mobile.framework;

import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResponse;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAORenvoliaContext;
import renvolia.mobile.framework.serialization.JSONSerializer;

/**
 * The gateway to the backend and to local actions. A server method is posted to
 * <base>/svc/<METHOD> as {"ctx": request context, "args": [...], "names": [...]}; the reply's
 * envelope {"d": {"__type": OpResponse, "ErrorCode", "ErrorMessage", "Result"}} becomes a
 * Response. Asynchronous calls reach the caller's INotify on the UI thread.
 */
public class CommMgr
{
	/** What each named server method's Result is read as. */
	private static final Hashtable RETURN_TYPES = new Hashtable();
	/**
	 * Each row is { method name, result type name }. A method listed twice keeps the later row.
	 */
	static
	{
		String[][] types = {
			{ "EZREADER_LOGIN", "DAOAuthResult" }, { "EZREADER_REGISTER_LOGIN", "DAOAuthResult" },
			{ "EZREADER_CHANGE_PASSWORD", "DAOAuthResult" }, { "EZREADER_RUN_FILTER", "DAOInstanceData" },
			{ "CU_GET_SINGLESIGNON_APS", "DAOAuthResult" }, { "CU_GET_SINGLESIGNON_APS_2", "DAOAuthResult" },
			{ "CU_HANDLE_PNREGISTRATION", "Integer" }, { "CU_VERIFY_PURCHASE_ANDROID", "Integer" },
			{ "CU_SUBMIT_FEEDBACK", "DAOADTPollResult" }, { "CU_SUBMIT_LIVE_FEEDBACK", "DAOADTPollResult" },
			{ "CU_GET_MOBJECTS_ID", "DAOIDM" }, { "CU_GET_VIRTUAL_MEETING_URL", "DAOInstanceData" },
			{ "EZREADER_GET_LAYOUT", "DAOADTLayout" }, { "EZREADER_SYNC", "VersionInfo" },
			{ "EZREADER_GET_ADS", "DAOAdResponse" },
		};
		for (int i = 0; i < types.length; i++)
			RETURN_TYPES.put(types[i][0], types[i][1]);
	}

	private static String returnType(String method)
	{
		String type = (String)RETURN_TYPES.get(method);
		// A method missing from the table has its Result read as DAOOpResult. A server method with
		// another result type needs its own entry.
		return type == null ? "DAOOpResult" : type;
	}

	/** A named server method; its return type comes from the table above. */
	public static void execute(boolean interactive, Cookie cookie, String method, INotify notify, Object[] args) throws Exception
	{
		// Only EZREADER_RUN_FILTER with a DAOFilterRunInfo as its first argument can run on the
		// device. Any other call shape always goes to the server.
		if ("EZREADER_RUN_FILTER".equals(method) && args != null && args.length > 0 && args[0] instanceof DAOFilterRunInfo)
		{
			final DAOFilterRunInfo runInfo = (DAOFilterRunInfo)args[0];
			if (runsLocally(runInfo.FilterId))
			{
				final Cookie ck = cookie;
				ThreadMgr.Execute(interactive, cookie, notify, new IRunnable() {
					public Response Run() {
						// A local run always reports success (code 0). The SQL found in the
						// cookie's context2, if any, replaces the filter's own local SQL.
						return new Response(new ErrorObject(0, ""), FilterRequestLocal.RunFilterInfo(runInfo, localSql(ck), ck.getEventId()));
					}
				});
				// Returning here keeps a locally run filter from also being posted.
				return;
			}
		}
		call(interactive, cookie, method, null, returnType(method), notify, args);
	}

	/** A configured service with named parameters and the given return type. */
	public static void execute(boolean interactive, Cookie cookie, Object unused, String svcName, String[] paramNames,
			String returnType, INotify notify, boolean unused2, Object[] args) throws Exception
	{
		// A null return type falls back to DAOOpResult, the same as an unlisted method.
		call(interactive, cookie, svcName, paramNames, returnType == null ? "DAOOpResult" : returnType, notify, args);
	}

	/** Runs a local action (ActionRequestLocal) off the UI thread. */
	public static void executeCL(boolean interactive, Cookie cookie, Object unused, String method, String[] paramNames,
			String returnType, INotify notify, boolean unused2, Object[] args) throws Exception
	{
		ThreadMgr.Execute(interactive, cookie, notify, new ActionRequestLocal(method, returnType, args, notify, cookie.getEventId()));
	}

	/** Runs a local action the framework starts itself (no progress dialog). */
	public static void executeInternalCL(boolean interactive, Cookie cookie, Object unused, String method, String[] paramNames,
			String returnType, INotify notify, boolean unused2, Object[] args) throws Exception
	{
		// Passes false for interactive whatever the caller asked, so actions the framework starts
		// show no progress.
		ThreadMgr.Execute(false, cookie, notify, new ActionRequestLocal(method, returnType, args, notify, cookie.getEventId()));
	}

	/**
	 * Runs the filter whose id the action's Params holds, with the action's parameter as its
	 * first condition, and answers a DAOOpResult whose Data holds the rows and whose EventData is
	 * the first value of the first row.
	 */
	public static void executeCF(boolean interactive, final Cookie cookie, Object unused, String[] paramNames,
			INotify notify, boolean unused2, final Object[] args) throws Exception
	{
		// paramNames[0] holds the filter id as text, e.g. " 42 " gives 42. A non-numeric id throws
		// NumberFormatException before anything is queued.
		final int filterId = Integer.parseInt(paramNames[0].trim());
		ThreadMgr.Execute(interactive, cookie, notify, new IRunnable() {
			public Response Run() {
				DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
				runInfo.FilterId = filterId;
				runInfo.ConditionValues = new Vector();
				// Only the first argument counts, as condition ordinal 1. An instance gives its
				// InstanceId, an array its first element's text ("" when empty), anything else
				// toString. A null argument adds no condition.
				Object prm = args == null || args.length == 0 ? null : args[0];
				if (prm instanceof DAOInstanceData)
				{
					DAOInstanceData data = (DAOInstanceData)prm;
					runInfo.ConditionValues.addElement(Utilities.prepareCondition(1, Integer.toString(data.InstanceId)));
				}
				else if (prm instanceof Object[])
				{
					Object[] rows = (Object[])prm;
					runInfo.ConditionValues.addElement(Utilities.prepareCondition(1, rows.length > 0 ? String.valueOf(rows[0]) : ""));
				}
				else if (prm != null)
				{
					runInfo.ConditionValues.addElement(Utilities.prepareCondition(1, prm.toString()));
				}
				Response r;
				if (runsLocally(filterId))
					r = new Response(new ErrorObject(0, ""), FilterRequestLocal.RunFilterInfo(runInfo, null, cookie.getEventId()));
				else
					r = post(cookie, "EZREADER_RUN_FILTER", null, "DAOInstanceData", new Object[] { runInfo });
				// An error response is returned as it is, without wrapping it in a DAOOpResult.
				if (r.getError().getErrorCode() != 0)
					return r;
				DAOInstanceData rows = (DAOInstanceData)r.getRetObject();
				DAOOpResult result = new DAOOpResult();
				result.Data = rows;
				// With no rows, EventData is "".
				result.EventData = FilterRequestLocal.GetReturnValue(rows);
				return new Response(r.getError(), result);
			}
		});
	}

	/** A server method on the calling thread. */
	public static Response executeSynchronous(boolean interactive, Cookie cookie, String method, Object[] args) throws Exception
	{
		// Blocks the calling thread for the whole round trip. Failures come back in the Response,
		// since post catches them.
		return post(cookie, method, null, returnType(method), args);
	}

	/**
	 * An activity-feed post with its image. A failure's result is the message text, which the
	 * caller shows.
	 */
	public static void executeForActivityPost(boolean interactive, final Cookie cookie, final String method, INotify notify,
			final String fileName, final String extension, final byte[] image, final String text) throws Exception
	{
		ThreadMgr.Execute(interactive, cookie, notify, new IRunnable() {
			public Response Run() {
				// The argument order is fixed: fileName, extension, image (sent as base64 by
				// encode), text.
				Response r = post(cookie, method, null, returnType(method), new Object[] { fileName, extension, image, text });
				if (r.getError().getErrorCode() != 0)
					r.setRetObject(r.getError().getErrorMsg());
				return r;
			}
		});
	}

	private static void call(boolean interactive, final Cookie cookie, final String method, final String[] names,
			final String returnType, INotify notify, final Object[] args)
	{
		ThreadMgr.Execute(interactive, cookie, notify, new IRunnable() {
			public Response Run() {
				return post(cookie, method, names, returnType, args);
			}
		});
	}

	/** A filter runs on the device when it has a local form that may run offline. */
	private static boolean runsLocally(int filterId)
	{
		// Both conditions are needed. IsLocal needs a local form of the filter, and AllowOffline
		// takes the id as text.
		return Application.getTheOfflineHelper().IsLocal(filterId) && Application.AllowOffline(Integer.toString(filterId));
	}

	/** The SQL an indexed list prepared for this run (the first element of the cookie's context2 Vector), if any. */
	private static String localSql(Cookie cookie)
	{
		// A null cookie, or a context2 without a leading String, gives no SQL override.
		Object ctx = cookie == null ? null : cookie.getContext2();
		if (ctx instanceof Vector && ((Vector)ctx).size() > 0 && ((Vector)ctx).elementAt(0) instanceof String)
			return (String)((Vector)ctx).elementAt(0);
		return null;
	}

	/** Posts a server method and reads its envelope. Never throws: failures become the Response's error. */
	static Response post(Cookie cookie, String method, String[] names, String returnType, Object[] args)
	{
		try
		{
			// offline mode included
			IDevUtil.ConnectStatus status = Application.getTheApp().isConnected();
			// Checked before anything is built, so offline mode fails fast with the status
			// message.
			if (!status.isConnected())
				return new Response(new ErrorObject(Error.ERROR_GENERAL, status.msg), null);

			// The cookie's event wins; without a cookie the current event is used.
			int eventId = cookie == null ? Application.getCurrentEventId() : cookie.getEventId();
			DAORenvoliaContext ctx = new DAORenvoliaContext();
			ctx.ProfileGUID = "0";
			ctx.SessionGUID = Application.getUserToken(eventId);
			// A request without a cookie gets a new one named after the method.
			ctx.Cookie = cookie == null ? new Cookie(method, eventId) : cookie;
			ctx.EventId = eventId;

			JSONObject body = new JSONObject();
			body.put("ctx", ctx.toJSON());
			JSONArray jsArgs = new JSONArray();
			// Null args still sends an empty "args" array.
			for (int i = 0; args != null && i < args.length; i++)
				jsArgs.put(encode(args[i]));
			body.put("args", jsArgs);
			// "names" is sent only for configured services. Calls to named methods omit it.
			if (names != null)
				body.put("names", encode(names));

			String url = Application.getTheConfig().getUrl() + "/svc/" + method;
			IDevUtil.CommResponse cr = Application.getTheApp().GetDeviceFactory().GetUtil().getCommunicationStream(url, body.toString());
			// Transport error codes and messages pass through unchanged.
			if (cr.errorCode != 0)
				return new Response(new ErrorObject(cr.errorCode, cr.errorMessage), null);
			Object reply = JSONSerializer.constructObjectFromWebResponse(cr.content, returnType);
			// Anything that is not an OpResponse envelope, null included, becomes a general error.
			if (!(reply instanceof DAOOpResponse))
				return new Response(new ErrorObject(Error.ERROR_GENERAL, "Invalid reply from the server."), null);
			DAOOpResponse op = (DAOOpResponse)reply;
			return new Response(new ErrorObject(op.ErrorCode, op.ErrorMessage), op.Result);
		}
		catch (Exception e)
		{
			// Every exception, parsing failures included, reaches the user as the no-connection
			// message.
			RenvoliaException.InnerException(e);
			return new Response(new ErrorObject(Error.ERROR_GENERAL, ConstantString.Message.NO_CONNECTION), null);
		}
	}

	/** A request argument as JSON: DAOs as objects, arrays and vectors as arrays, bytes as base64. */
	static Object encode(Object value) throws Exception
	{
		// Null becomes JSONObject.NULL, so the slot stays in the array and later arguments keep
		// their positions.
		if (value == null)
			return JSONObject.NULL;
		if (value instanceof WebRequestParam)
			return ((WebRequestParam)value).toJSON();
		// Standard base64 with padding, e.g. bytes {1, 2, 3} give "AQID".
		if (value instanceof byte[])
			return Base64.getEncoder().encodeToString((byte[])value);
		if (value instanceof Object[] || value instanceof Vector)
		{
			// Vector and array elements are encoded recursively, so nested lists become nested
			// JSON arrays.
			Object[] items = value instanceof Vector ? ((Vector)value).toArray() : (Object[])value;
			JSONArray array = new JSONArray();
			for (int i = 0; i < items.length; i++)
				array.put(encode(items[i]));
			return array;
		}
		// Any other value (string, number, boolean) goes to the JSON library as it is.
		return value;
	}
}
