/*
 * Reads a Name and Value pair from JSON; DAOComposite.CompositeData holds an array of these.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One named setting of a composite.
 */
public class DAOCompositeData implements IWebResponseParam
{
    public String Name;
    public String Value;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Name = jsobj.optString2("Name");
        // Value is kept as text whatever it holds.
        this.Value = jsobj.optString2("Value");
    }
}
