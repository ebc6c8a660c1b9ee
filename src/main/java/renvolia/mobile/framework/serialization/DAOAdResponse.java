/*
 * Wraps the ads array of a response, built as DAOAdData elements by optArray.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The ads of an event.
 */
public class DAOAdResponse implements IWebResponseParam
{
    public DAOAdData[] Ads;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Ads = (DAOAdData[]) jsobj.optArray("Ads", "DAOAdData");
    }
}
