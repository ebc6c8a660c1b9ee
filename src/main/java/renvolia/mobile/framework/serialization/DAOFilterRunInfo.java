/*
 * Round-trips a filter run request: fromJSON builds Vectors of DAOFilterConditionValue and
 * DAOFilterSortInfo and a DAOFilterPageInfo from nested JSON, and toJSON writes them back with
 * FilterId and ConvertLocal. Each nested type has its own fromJSON, which is called here once per
 * element.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A request to run a filter: its condition values (DAOFilterConditionValue), sort columns
 * (DAOFilterSortInfo) and the page wanted (null for all rows).
 */
public class DAOFilterRunInfo extends WebRequestParam implements IWebResponseParam
{
    public int FilterId;
    public Vector ConditionValues;
    public Vector SortColumns;
    public DAOFilterPageInfo PageInfo;
    public boolean ConvertLocal;

    public DAOFilterRunInfo()
    {
    }

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.FilterId = jsobj.optInt("FilterId");

        JSONArray values = jsobj.optJSONArray("ConditionValues");
        // Reset before reading so a reused object loses a list it held from an earlier document
        // when the new one has none.
        this.ConditionValues = null;
        if (values != null)
        {
            this.ConditionValues = new Vector();
            // Elements keep their array order; a non-object element makes getJSONObject throw
            // JSONException, ending the read with the Vector partly filled.
            for (int idx = 0; idx < values.length(); idx++)
            {
                DAOFilterConditionValue value = new DAOFilterConditionValue();
                value.fromJSON(values.getJSONObject(idx));
                this.ConditionValues.addElement(value);
            }
        }

        JSONArray columns = jsobj.optJSONArray("SortColumns");
        this.SortColumns = null;
        if (columns != null)
        {
            this.SortColumns = new Vector();
            for (int idx = 0; idx < columns.length(); idx++)
            {
                DAOFilterSortInfo column = new DAOFilterSortInfo();
                column.fromJSON(columns.getJSONObject(idx));
                this.SortColumns.addElement(column);
            }
        }

        JSONObject page = jsobj.optJSONObject("PageInfo");
        // Reset for the same reason as the lists, so an absent PageInfo leaves null.
        this.PageInfo = null;
        if (page != null)
        {
            this.PageInfo = new DAOFilterPageInfo();
            this.PageInfo.fromJSON(page);
        }
        // optBoolean gives false when ConvertLocal is absent.
        this.ConvertLocal = jsobj.optBoolean("ConvertLocal");
    }

    /**
     * Null members are left out.
     */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsobj = new JSONObject();
        jsobj.put("FilterId", this.FilterId);
        if (this.ConditionValues != null)
        {
            // The Vector is passed to put as it is, whereas PageInfo below is first turned into a
            // JSONObject by its own toJSON.
            jsobj.put("ConditionValues", this.ConditionValues);
        }
        if (this.SortColumns != null)
        {
            jsobj.put("SortColumns", this.SortColumns);
        }
        if (this.PageInfo != null)
        {
            jsobj.put("PageInfo", this.PageInfo.toJSON());
        }
        jsobj.put("ConvertLocal", this.ConvertLocal);
        return jsobj;
    }
}
