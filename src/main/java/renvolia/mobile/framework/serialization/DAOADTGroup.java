/*
 * Reads a non-menu composite's field metadata from one JSON object: fields, constraints and login
 * scheme mappings as typed arrays, plus an object type.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The field metadata of a non-menu composite.
 */
public class DAOADTGroup implements IWebResponseParam
{
    public DAOADTGroupProperty[] Fields;
    public DAOConstraint[] Constraints;
    public DAOLoginSchemeMapping[] LoginSchemeMapping;
    public int ObjectType;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Fields = (DAOADTGroupProperty[]) jsobj.optArray("Fields", "DAOADTGroupProperty");
        this.Constraints = (DAOConstraint[]) jsobj.optArray("Constraints", "DAOConstraint");
        this.LoginSchemeMapping = (DAOLoginSchemeMapping[]) jsobj.optArray("LoginSchemeMapping", "DAOLoginSchemeMapping");
        // A missing ObjectType reads as 0, because optInt falls back to zero.
        this.ObjectType = jsobj.optInt("ObjectType");
    }
}
