package renvolia.mobile.framework.common;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The SQL fragment that stands for the filter condition with this ordinal in a list's local query.
 */
public class FilterConditionQuery implements IWebResponseParam
{
    public int ordinal;
    public String query;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // A missing ordinal reads as 0; it pairs with the FilterCondition of the same ordinal.
        this.ordinal = jsobj.optInt("ordinal");
        this.query = jsobj.optString2("query");
    }
}
