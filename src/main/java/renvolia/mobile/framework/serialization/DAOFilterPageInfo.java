/*
 * Reads and writes a page number and page size under the same two keys, so toJSON gives back what
 * fromJSON read.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The page of filter rows wanted.
 */
public class DAOFilterPageInfo extends WebRequestParam implements IWebResponseParam
{
    public int PageNumber;
    public int PageSize;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // Both values read as 0 when their keys are missing, and toJSON then writes those zeros
        // out.
        this.PageNumber = jsobj.optInt("PageNumber");
        this.PageSize = jsobj.optInt("PageSize");
    }

    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsobj = new JSONObject();
        jsobj.put("PageNumber", this.PageNumber);
        jsobj.put("PageSize", this.PageSize);
        return jsobj;
    }
}
