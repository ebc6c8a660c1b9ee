package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import java.util.Hashtable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The metadata of a menu composite: its definition (style and cells) and its items. Items arrive
 * as an array and are keyed by Integer.toString(item.Id), the key that MenuCells refer to through
 * MenuItemId.
 */
public class DAOADTMenu implements IWebResponseParam
{
    /**
     * Null when the "Menu" member is absent.
     */
    public MenuInfo Menu;
    /**
     * Null when the "Items" array is absent, and empty when it is present but empty.
     */
    public Hashtable<String, DAOLayoutMenuItem> Items;

    /**
     * The menu definition: Style 1 to 4 and the cells in display order.
     */
    public static class MenuInfo implements IWebResponseParam
    {
        /**
         * Missing Style reads as 0, which lies outside 1 to 4.
         */
        public int Style;
        public DAOLayoutMenuCell[] MenuCells;

        public void fromJSON(JSONObject jsobj) throws JSONException
        {
            this.Style = jsobj.optInt("Style");
            this.MenuCells = (DAOLayoutMenuCell[]) jsobj.optArray("MenuCells", "DAOLayoutMenuCell");
        }
    }

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        JSONObject menu = jsobj.optJSONObject("Menu");
        if (menu != null)
        {
            this.Menu = new MenuInfo();
            this.Menu.fromJSON(menu);
        }

        DAOLayoutMenuItem[] items = (DAOLayoutMenuItem[]) jsobj.optArray("Items", "DAOLayoutMenuItem");
        if (items != null)
        {
            this.Items = new Hashtable<String, DAOLayoutMenuItem>();
            for (int idx = 0; idx < items.length; idx++)
            {
                // Null elements are skipped so that reading items[idx].Id does not throw.
                if (items[idx] != null)
                {
                    // An item with Id 12 is stored under "12". If two items share an Id, the later
                    // one replaces the earlier one.
                    this.Items.put(Integer.toString(items[idx].Id), items[idx]);
                }
            }
        }
    }
}
