package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A dynamic cell of a layout. LayoutId is not read from the JSON; DAOLayout sets it to its own Id.
 */
public class DAOLayoutDynamicCell implements IWebResponseParam
{
    public int LayoutId;

    /**
     * Nothing is read: the JSON gives this cell no member to keep.
     */
    public void fromJSON(JSONObject jsobj) throws JSONException
    {
    }
}
