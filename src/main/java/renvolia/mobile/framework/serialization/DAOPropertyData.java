package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One property value of an instance (or one column of a filter row).
 */
public class DAOPropertyData extends WebRequestParam implements IWebResponseParam
{
    public int Id;
    public String Path;
    public String Value;

    public DAOPropertyData()
    {
    }

    /**
     * Builds a property to send; path and value are kept as given.
     */
    public DAOPropertyData(int id, String path, String value)
    {
        this.Id = id;
        this.Path = path;
        this.Value = value;
    }

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // A missing Id reads as 0; FormView then matches such a value by its position in the row.
        this.Id = jsobj.optInt("Id");
        this.Path = jsobj.optString2("Path");
        this.Value = jsobj.optString2("Value");
    }

    /**
     * A null Path or Value is left out.
     */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsobj = new JSONObject();
        jsobj.put("Id", this.Id);
        jsobj.put("Path", this.Path);
        jsobj.put("Value", this.Value);
        return jsobj;
    }

    /**
     * The same unique id as DAOADTGroupProperty.getUId: the path, a dot, then the id, or just the
     * id when the path is null or empty.
     */
    public String getUId()
    {
        // Id 7 with Path "Address" gives "Address.7"; with Path null or "" it gives "7".
        String uid = Integer.toString(Id);
        if ((this.Path != null) && (this.Path.equals("") == false))
        {
            uid = this.Path + "." + uid;
        }
        return uid;
    }
}
