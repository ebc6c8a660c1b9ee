/*
 * One element of DAOConstraint.Ranges, read from JSON by key.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The numeric bounds of a field.
 */
public class DAOConstraintRange implements IWebResponseParam
{
    public int Min;
    public int Max;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // Missing bounds read as 0, so an absent Max gives a range ending at zero.
        this.Min = jsobj.optInt("Min");
        this.Max = jsobj.optInt("Max");
    }
}
