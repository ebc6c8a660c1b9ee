/*
 * Plain data object: fromJSON copies two integers from the server's JSON, and a missing key leaves
 * 0 through optInt.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Tells which login field a property is used as.
 */
public class DAOLoginSchemeMapping implements IWebResponseParam
{
    public int PropertyId;
    public int PropUsageType;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.PropertyId = jsobj.optInt("PropertyId");
        this.PropUsageType = jsobj.optInt("PropUsageType");
    }
}
