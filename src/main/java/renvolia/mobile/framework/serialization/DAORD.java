package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The type JSONSerializer builds for the name "RD"; the code reads none of its members, so nothing
 * is kept.
 */
public class DAORD implements IWebResponseParam
{
    /**
     * Nothing is read, so every member of the JSON is dropped.
     */
    public void fromJSON(JSONObject jsobj) throws JSONException
    {
    }
}
