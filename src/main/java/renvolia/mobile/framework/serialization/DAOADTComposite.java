package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A composite with its metadata: Meta is a DAOADTMenu for a menu composite (CompositeType 4) and a
 * DAOADTGroup for every other type.
 */
public class DAOADTComposite implements IWebResponseParam
{
    /**
     * Always set: a missing "Composite" member makes getJSONObject throw, so no half-read
     * composite is returned.
     */
    public DAOComposite Composite;
    /**
     * Null when "Meta" is absent; callers check CompositeType (or use instanceof) before casting.
     */
    public Object Meta;
    public DAOAction[] Actions;
    public JSONObject StyleJson;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Composite = new DAOComposite();
        this.Composite.fromJSON(jsobj.getJSONObject("Composite"));

        // Meta is read after Composite, because its type depends on the composite type.
        JSONObject meta = jsobj.optJSONObject("Meta");
        if (meta != null)
        {
            // Only type 4 is read as a menu. Every other value, including 0 for a missing
            // CompositeType, is read as a group.
            if (this.Composite.CompositeType == 4)
            {
                DAOADTMenu menu = new DAOADTMenu();
                menu.fromJSON(meta);
                this.Meta = menu;
            }
            else
            {
                DAOADTGroup group = new DAOADTGroup();
                group.fromJSON(meta);
                this.Meta = group;
            }
        }
        this.Actions = (DAOAction[]) jsobj.optArray("Actions", "DAOAction");
        this.StyleJson = jsobj.optJSONObject("StyleJson");
    }
}
