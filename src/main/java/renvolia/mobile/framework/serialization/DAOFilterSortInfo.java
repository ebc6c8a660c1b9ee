/*
 * Reads and writes one sort column: a property id and path, a direction code and an Order value,
 * under the same keys both ways.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One sort column of a filter run.
 */
public class DAOFilterSortInfo extends WebRequestParam implements IWebResponseParam
{
    public int PropertyId;
    public String PropertyPath;
    public int Direction;
    public int Order;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.PropertyId = jsobj.optInt("PropertyId");
        this.PropertyPath = jsobj.optString2("PropertyPath");
        this.Direction = jsobj.optInt("Direction");
        // Direction and Order read as 0 when missing.
        this.Order = jsobj.optInt("Order");
    }

    /**
     * A null PropertyPath is left out.
     */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsobj = new JSONObject();
        // The int PropertyId is always written, even when it is 0.
        jsobj.put("PropertyId", this.PropertyId);
        jsobj.put("PropertyPath", this.PropertyPath);
        jsobj.put("Direction", this.Direction);
        jsobj.put("Order", this.Order);
        return jsobj;
    }
}
