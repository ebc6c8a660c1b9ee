package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The envelope of every server reply: an error code and message, and the result, which is built
 * as the type the caller named. An object result becomes that type, an array a typed array of it;
 * a number becomes an Integer (a Long when it does not fit), a string a String, a boolean a
 * Boolean, and a JSON null or a missing result null.
 */
public class DAOOpResponse implements IWebResponseParam
{
    public int ErrorCode;
    public String ErrorMessage;
    public Object Result;

    private String _objName;

    /**
     * objName is the type name handed to JSONSerializer for an object or array Result.
     */
    public DAOOpResponse(String objName)
    {
        this._objName = objName;
    }

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.ErrorCode = jsobj.optInt("ErrorCode");
        String message = jsobj.optString2("ErrorMessage");
        // A missing message becomes "", so ErrorMessage is never null after fromJSON.
        this.ErrorMessage = (message == null) ? "" : message;

        Object result = jsobj.opt("Result");
        if (result instanceof JSONObject)
        {
            this.Result = JSONSerializer.constructObject((JSONObject) result, this._objName);
        }
        else if (result instanceof JSONArray)
        {
            this.Result = JSONSerializer.constructArray((JSONArray) result, this._objName);
        }
        else if ((result instanceof Integer) || (result instanceof Long))
        {
            long value = ((Number) result).longValue();
            // A value that fits 32 bits becomes an Integer: 42 gives Integer 42, 3000000000 gives
            // Long 3000000000.
            if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
            {
                this.Result = Integer.valueOf((int) value);
            }
            else
            {
                this.Result = Long.valueOf(value);
            }
        }
        else if (result == null || jsobj.isNull("Result"))
        {
            this.Result = null;
        }
        else
        {
            // A string, boolean or any other value is kept as parsed.
            this.Result = result;
        }
    }
}
