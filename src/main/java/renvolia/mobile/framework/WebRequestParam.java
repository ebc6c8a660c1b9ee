package renvolia.mobile.framework;

import org.json.me.JSONException;
import org.json.me.JSONObject;
import org.json.me.JSONString;

/**
 * A request object sent to the server. As a JSONString it is written as its toJSON() object when
 * it is nested in a JSONObject or in a Vector put into one.
 */
public abstract class WebRequestParam implements JSONString {

    public abstract JSONObject toJSON() throws JSONException;

    /**
     * The JSON text of toJSON(), or null when it cannot be built.
     */
    public String toJSONString() {
        try {
            // A failure is reported through InnerException and yields null instead of throwing,
            // since toJSONString declares no exception.
            return toJSON().toString();
        } catch (JSONException e) {
            RenvoliaException.InnerException(e);
            return null;
        }
    }
}
