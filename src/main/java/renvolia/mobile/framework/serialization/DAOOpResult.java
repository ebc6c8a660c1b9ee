package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The outcome of an operation, from the server or from a local action.
 */
public class DAOOpResult implements IWebResponseParam
{
    public int Error;
    public int ID;
    public String EventData;
    public Object Data;
    public DAOADTPropError[] PropError;

    // Callers test getMessage() == "", so the empty message is always the "" literal.
    private String Message = "";

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Error = jsobj.optInt("Error");
        this.ID = jsobj.optInt("ID");
        this.EventData = jsobj.optString2("EventData");
        String message = jsobj.optString2("Message");
        // A parsed empty string is a different object from the "" literal, so it is replaced by
        // the literal.
        this.Message = (message == null || message.length() == 0) ? "" : message;
        this.PropError = (DAOADTPropError[]) jsobj.optArray("PropError", "DAOADTPropError");
        // Only an object becomes a DAOInstanceData; any other form, or none, leaves Data null.
        JSONObject data = jsobj.optJSONObject("Data");
        if (data != null)
        {
            DAOInstanceData instData = new DAOInstanceData();
            instData.fromJSON(data);
            this.Data = instData;
        }
        else
        {
            this.Data = null;
        }
    }

    public String getMessage()
    {
        return this.Message;
    }

    /**
     * A message with <STRID_...> tokens gets them replaced by the event's labels.
     */
    public void setMessage(String msg, int eventId)
    {
        if (msg != null && msg.indexOf("<STRID_") >= 0)
        {
            // Labels come from the event named by eventId; a message without tokens is stored as
            // passed.
            msg = Application.getTheEL(eventId).GetCompositeString(msg);
        }
        this.Message = msg;
    }
}
