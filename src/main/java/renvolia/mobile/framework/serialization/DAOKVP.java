/*
 * A string key and value, built directly with the two-argument constructor or read with fromJSON,
 * and written back under the same keys with toJSON.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A key/value pair of the request context.
 */
public class DAOKVP extends WebRequestParam implements IWebResponseParam
{
    public String Key;
    public String Value;

    /**
     * The no-argument constructor lets the pair start empty and be filled by fromJSON.
     */
    public DAOKVP()
    {
    }

    public DAOKVP(String key, String value)
    {
        this.Key = key;
        this.Value = value;
    }

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Key = jsobj.optString2("Key");
        this.Value = jsobj.optString2("Value");
    }

    /**
     * A null Value is left out.
     */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsobj = new JSONObject();
        // A null Key is left out as well, because put drops null values.
        jsobj.put("Key", this.Key);
        jsobj.put("Value", this.Value);
        return jsobj;
    }
}
