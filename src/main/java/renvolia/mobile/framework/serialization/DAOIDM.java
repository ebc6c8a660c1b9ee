package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A wrapper JSONSerializer unwraps: each object it is given is read as a DAOInstanceData, which
 * getInner returns.
 */
public class DAOIDM implements IWebResponseParam
{
    private DAOInstanceData _inner;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // A fresh object is made on each read, so one read does not leak into the next.
        this._inner = new DAOInstanceData();
        this._inner.fromJSON(jsobj);
    }

    /**
     * Null until fromJSON has run. The result is typed Object so any wrapper can hand back its
     * content the same way.
     */
    public Object getInner()
    {
        return this._inner;
    }
}
