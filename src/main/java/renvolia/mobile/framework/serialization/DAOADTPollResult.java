package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The server's answer to submitted votes; ErrorCode -100 means the user must log in.
 */
public class DAOADTPollResult implements IWebResponseParam
{
    public String Message;
    public int ErrorCode;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Message = jsobj.optString2("Message");
        // 0 when the member is missing, which is also what a response without an error code gives.
        this.ErrorCode = jsobj.optInt("ErrorCode");
    }
}
