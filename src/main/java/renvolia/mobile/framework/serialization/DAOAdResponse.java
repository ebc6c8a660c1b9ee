package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The ads of an event and how they rotate.
 */
public class DAOAdResponse implements IWebResponseParam
{
    public DAOAdConfig Config;
    public DAOAdData[] Ads;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        JSONObject config = jsobj.optJSONObject("Config");
        if (config != null)
        {
            this.Config = new DAOAdConfig();
            this.Config.fromJSON(config);
        }
        this.Ads = (DAOAdData[]) jsobj.optArray("Ads", "DAOAdData");
    }
}
