package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A publish/subscribe link of a layout. LayoutId is not read from the JSON; DAOLayout sets it to
 * its own Id.
 */
public class DAOLayoutPubSub implements IWebResponseParam
{
    public int LayoutId;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
    }
}
