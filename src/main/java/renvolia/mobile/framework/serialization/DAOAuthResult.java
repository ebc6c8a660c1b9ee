package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The outcome of a login. AttData is the attendee data as sent (an org.json.me.JSONObject or
 * JSONArray, or a plain value), or null when absent.
 */
public class DAOAuthResult implements IWebResponseParam
{
    public int ErrorCode;
    public String ErrorMsg;
    public String Token;
    public int UserId;
    /**
     * Kept as an int; 0 when the member is missing.
     */
    public int LoggedIn;
    public int NextLayoutId;
    public String Data;
    public Object AttData;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.ErrorCode = jsobj.optInt("ErrorCode");
        this.ErrorMsg = jsobj.optString2("ErrorMsg");
        this.Token = jsobj.optString2("Token");
        this.UserId = jsobj.optInt("UserId");
        this.LoggedIn = jsobj.optInt("LoggedIn");
        this.NextLayoutId = jsobj.optInt("NextLayoutId");
        this.Data = jsobj.optString2("Data");
        // A missing member and JSON null both give null here, never JSONObject.NULL. Callers test
        // AttData with instanceof before using it.
        this.AttData = jsobj.isNull("AttData") ? null : jsobj.opt("AttData");
    }
}
