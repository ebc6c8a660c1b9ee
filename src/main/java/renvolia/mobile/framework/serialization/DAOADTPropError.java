/*
 * Holds one rejected field's name and error code, read by key from JSON.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A field the server rejected and the reason code.
 */
public class DAOADTPropError implements IWebResponseParam
{
    public String Name;
    public int Error;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Name = jsobj.optString2("Name");
        // A missing Error reads as 0.
        this.Error = jsobj.optInt("Error");
    }
}
