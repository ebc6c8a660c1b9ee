package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The place of one item in a menu: MenuItemId is the Id of a DAOLayoutMenuItem of the same menu.
 */
public class DAOLayoutMenuCell implements IWebResponseParam
{
    public int MenuItemId;
    public int MenuId;
    public int Level;
    public int Order;
    public int Visible;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // A missing member reads as 0, optInt's default, so no member is required.
        this.MenuItemId = jsobj.optInt("MenuItemId");
        this.MenuId = jsobj.optInt("MenuId");
        this.Level = jsobj.optInt("Level");
        this.Order = jsobj.optInt("Order");
        this.Visible = jsobj.optInt("Visible");
    }
}
