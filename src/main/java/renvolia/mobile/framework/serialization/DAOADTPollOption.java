/*
 * One element of DAOADTPollQuestion.Options: an Id and a Text read by key from JSON.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTPollOption implements IWebResponseParam
{
    public int Id;
    public String Text;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // A missing Id reads as 0.
        this.Id = jsobj.optInt("Id");
        this.Text = jsobj.optString2("Text");
    }
}
