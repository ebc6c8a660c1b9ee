package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One allowed value of a choice field and its label.
 */
public class DAOConstraintEnum implements IWebResponseParam
{
    public int Value;
    public String Name;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // 0 when the member is missing, so an absent value looks like the choice 0.
        this.Value = jsobj.optInt("Value");
        this.Name = jsobj.optString2("Name");
    }
}
