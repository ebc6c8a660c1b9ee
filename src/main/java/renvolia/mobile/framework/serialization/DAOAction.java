/*
 * Reads one action from a JSON object key by key: ids, display texts and icons, a method name with
 * its parameter string, and mode, confirmation and type codes.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOAction implements IWebResponseParam
{
    public int Id;
    public int EventId;
    public String Name;
    public String Description;
    public String Icon;
    public String IconTop;
    public String MethodName;
    public String Params;
    public int Mode;
    public int Confirmation;
    public String ConfirmMessage;
    public int Type;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Id = jsobj.optInt("Id");
        this.EventId = jsobj.optInt("EventId");
        this.Name = jsobj.optString2("Name");
        this.Description = jsobj.optString2("Description");
        this.Icon = jsobj.optString2("Icon");
        this.IconTop = jsobj.optString2("IconTop");
        this.MethodName = jsobj.optString2("MethodName");
        this.Params = jsobj.optString2("Params");
        this.Mode = jsobj.optInt("Mode");
        // Confirmation is an int code read apart from ConfirmMessage; a missing code gives 0.
        this.Confirmation = jsobj.optInt("Confirmation");
        this.ConfirmMessage = jsobj.optString2("ConfirmMessage");
        this.Type = jsobj.optInt("Type");
    }
}
