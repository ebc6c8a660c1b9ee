/*
 * Holds one DimX and DimY pair of DAOConstraint.Dimensions, read from JSON by key.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOConstraintDimension implements IWebResponseParam
{
    public int DimX;
    public int DimY;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // Missing values read as 0.
        this.DimX = jsobj.optInt("DimX");
        this.DimY = jsobj.optInt("DimY");
    }
}
