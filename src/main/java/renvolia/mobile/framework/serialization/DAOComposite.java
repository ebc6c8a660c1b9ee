/*
 * Reads a composite's core definition from JSON: action and data arrays built by element type
 * name, plus type, source, style and size values.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOComposite implements IWebResponseParam
{
    public DAOCompositeAction[] CompositeActions;
    public DAOCompositeData[] CompositeData;
    public int CompositeType;
    public int DataSource;
    public String Height;
    public String Name;
    public int Style;
    public int Type;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.CompositeActions = (DAOCompositeAction[]) jsobj.optArray("CompositeActions", "DAOCompositeAction");
        this.CompositeData = (DAOCompositeData[]) jsobj.optArray("CompositeData", "DAOCompositeData");
        // DAOADTComposite compares this value with 4 to decide whether Meta is read as a menu or
        // as a group.
        this.CompositeType = jsobj.optInt("CompositeType");
        this.DataSource = jsobj.optInt("DataSource");
        // Height is kept as a string, not a number.
        this.Height = jsobj.optString2("Height");
        this.Name = jsobj.optString2("Name");
        this.Style = jsobj.optInt("Style");
        this.Type = jsobj.optInt("Type");
    }
}
