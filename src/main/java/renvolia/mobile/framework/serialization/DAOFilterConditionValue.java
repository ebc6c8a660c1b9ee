/*
 * Carries one filter condition value both ways: fromJSON reads Ordinal and Value, toJSON writes
 * the same two keys, and clone gives a separate object with equal members.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The value given to the filter condition with this ordinal.
 */
public class DAOFilterConditionValue extends WebRequestParam implements IWebResponseParam, java.io.Serializable
{
    public int Ordinal;
    public String Value;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // A missing Ordinal reads as 0.
        this.Ordinal = jsobj.optInt("Ordinal");
        this.Value = jsobj.optString2("Value");
    }

    /**
     * A null Value is left out.
     */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsobj = new JSONObject();
        jsobj.put("Ordinal", this.Ordinal);
        jsobj.put("Value", this.Value);
        return jsobj;
    }

    public DAOFilterConditionValue clone()
    {
        // The members are an int and a String, and Strings cannot change, so the copy shares
        // nothing mutable with the original.
        DAOFilterConditionValue value = new DAOFilterConditionValue();
        value.Ordinal = this.Ordinal;
        value.Value = this.Value;
        return value;
    }
}
