package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Interval is the rotation period in seconds; Enabled is 1 when ads are shown.
 */
public class DAOAdConfig implements IWebResponseParam
{
    /**
     * 0 when the member is missing.
     */
    public int Interval;
    /**
     * Any value other than 1, including the default 0 for a missing member, means ads are not
     * shown.
     */
    public int Enabled;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Interval = jsobj.optInt("Interval");
        this.Enabled = jsobj.optInt("Enabled");
    }
}
