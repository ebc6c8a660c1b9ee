/*
 * Holds the members of each DAOAdResponse.Ads element, read key by key from JSON.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One ad: its image and the page it opens.
 */
public class DAOAdData implements IWebResponseParam
{
    public int Id;
    public String Image;
    public String Url;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // A missing Id reads as 0.
        this.Id = jsobj.optInt("Id");
        this.Image = jsobj.optString2("Image");
        this.Url = jsobj.optString2("Url");
    }
}
