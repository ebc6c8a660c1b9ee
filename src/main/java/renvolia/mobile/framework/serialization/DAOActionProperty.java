package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A type JSONSerializer can build by name; the code reads none of its members, so nothing is kept.
 */
public class DAOActionProperty implements IWebResponseParam
{
    /**
     * Members of the JSON object are ignored, so nothing is lost or validated here.
     */
    public void fromJSON(JSONObject jsobj) throws JSONException
    {
    }
}
