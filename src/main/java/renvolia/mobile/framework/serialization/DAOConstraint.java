package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A constraint on field values, referred to by DAOADTGroupProperty.ConstraintIds. Type 4 carries
 * image dimensions; the allowed values of a choice field are in Enums and numeric bounds in Ranges.
 */
public class DAOConstraint implements IWebResponseParam
{
    public int Id;
    public int Type;
    /**
     * Only one of the three arrays is expected to be used, depending on Type. Each is null when
     * its member is absent.
     */
    public DAOConstraintDimension[] Dimensions;
    public DAOConstraintEnum[] Enums;
    public DAOConstraintRange[] Ranges;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Id = jsobj.optInt("Id");
        this.Type = jsobj.optInt("Type");
        this.Dimensions = (DAOConstraintDimension[]) jsobj.optArray("Dimensions", "DAOConstraintDimension");
        this.Enums = (DAOConstraintEnum[]) jsobj.optArray("Enums", "DAOConstraintEnum");
        this.Ranges = (DAOConstraintRange[]) jsobj.optArray("Ranges", "DAOConstraintRange");
    }
}
