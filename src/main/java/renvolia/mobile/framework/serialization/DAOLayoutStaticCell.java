package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A static cell of a layout. LayoutId is not read from the JSON; DAOLayout sets it to its own Id.
 */
public class DAOLayoutStaticCell implements IWebResponseParam
{
    public int LayoutId;
    public int CompositeType;
    public int Visible;
    public int Ordinal;
    public String ConditionKey;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // A missing number reads as 0, so a cell without Ordinal takes ordinal 0; LayoutId is left
        // as it is.
        this.CompositeType = jsobj.optInt("CompositeType");
        this.Visible = jsobj.optInt("Visible");
        this.Ordinal = jsobj.optInt("Ordinal");
        this.ConditionKey = jsobj.optString2("ConditionKey");
    }
}
