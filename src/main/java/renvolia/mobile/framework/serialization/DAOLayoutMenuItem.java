/*
 * Describes one item of a layout menu, filled from a server JSON object; a DAOLayoutMenuCell
 * places it in the menu by matching its MenuItemId to this Id.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayoutMenuItem implements IWebResponseParam
{
    public int Id;
    public String Name;
    public String ItemKey;
    public String ItemData;
    public String Image;
    public int Type;
    public String CountSql;
    public String ExpressionSql;

    /**
     * Each key is read on its own with a default, so a missing numeric key leaves 0 rather than
     * failing the whole item.
     */
    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Id = jsobj.optInt("Id");
        this.Name = jsobj.optString2("Name");
        this.ItemKey = jsobj.optString2("ItemKey");
        this.ItemData = jsobj.optString2("ItemData");
        this.Image = jsobj.optString2("Image");
        this.Type = jsobj.optInt("Type");
        this.CountSql = jsobj.optString2("CountSql");
        this.ExpressionSql = jsobj.optString2("ExpressionSql");
    }
}
