package renvolia.mobile.framework.common;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One option of a filter condition: index is the value given to the filter, name the label shown.
 */
public class FilterConditionOption implements IWebResponseParam
{
    public String index;
    public String name;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // index is kept as a string even when it holds a number.
        this.index = jsobj.optString2("index");
        this.name = jsobj.optString2("name");
    }
}
