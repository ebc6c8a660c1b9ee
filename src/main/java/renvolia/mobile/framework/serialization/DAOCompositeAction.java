/*
 * Reads one action entry of a composite from JSON: the ActionId and CompositeId it joins, plus
 * display location, position, style, context, a condition key and a validate flag.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOCompositeAction implements IWebResponseParam
{
    public int ActionId;
    public int CompositeId;
    public String ConditionKey;
    public int Context;
    public int DisplayLocation;
    public String Name;
    public int Position;
    public int Style;
    /**
     * Validate is read as an int, so a missing key gives 0.
     */
    public int Validate;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.ActionId = jsobj.optInt("ActionId");
        this.CompositeId = jsobj.optInt("CompositeId");
        this.ConditionKey = jsobj.optString2("ConditionKey");
        this.Context = jsobj.optInt("Context");
        this.DisplayLocation = jsobj.optInt("DisplayLocation");
        this.Name = jsobj.optString2("Name");
        this.Position = jsobj.optInt("Position");
        this.Style = jsobj.optInt("Style");
        this.Validate = jsobj.optInt("Validate");
    }
}
