package renvolia.mobile.framework;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A response object that JSONSerializer fills from the JSON of a server reply.
 */
public interface IWebResponseParam {
    /**
     * Fills this object's fields from jsobj; a JSONException stops reading the reply.
     */
    void fromJSON(JSONObject jsobj) throws JSONException;
}
