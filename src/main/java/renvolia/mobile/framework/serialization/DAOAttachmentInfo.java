package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * An element of DAOInstanceData.Attachments; the code reads none of its members, so nothing is
 * kept.
 */
public class DAOAttachmentInfo implements IWebResponseParam
{
    /**
     * Members of the JSON object are ignored.
     */
    public void fromJSON(JSONObject jsobj) throws JSONException
    {
    }
}
