/*
 * Carries one poll answer both ways: fromJSON reads the scalar keys and a nested RecordList of
 * further DAOADTVote objects, and toJSON writes the same keys back for a request. Because
 * RecordList elements are DAOADTVote as well, a nested answer is read and written by these same
 * two methods.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One answer to a poll question. A null Id means the answer is not stored yet. A multi-select
 * answer groups its selections as DAOADTVote elements of RecordList.
 */
public class DAOADTVote extends WebRequestParam implements IWebResponseParam
{
    public String Id;
    public String LocalId;
    public Integer QuestionId;
    public int OptionId;
    public String Data;
    public int IsDeleted;
    public int ObjectType;
    public int InstanceId;
    public Vector RecordList;

    public DAOADTVote()
    {
    }

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Id = jsobj.optString2("Id");
        this.LocalId = jsobj.optString2("LocalId");
        // QuestionId is an Integer so that an absent or JSON-null key stays null instead of
        // becoming 0; isNull covers both cases, and getInt is reached only when a value is
        // present.
        this.QuestionId = jsobj.isNull("QuestionId") ? null : Integer.valueOf(jsobj.getInt("QuestionId"));
        this.OptionId = jsobj.optInt("OptionId");
        this.Data = jsobj.optString2("Data");
        this.IsDeleted = jsobj.optInt("IsDeleted");
        this.ObjectType = jsobj.optInt("ObjectType");
        this.InstanceId = jsobj.optInt("InstanceId");

        JSONArray records = jsobj.optJSONArray("RecordList");
        // Clearing first means an object read twice drops the list of the earlier document when
        // the new one has none.
        this.RecordList = null;
        if (records != null)
        {
            this.RecordList = new Vector();
            // Each element is read by this same fromJSON, so nested RecordLists are read
            // recursively; an element that is not a JSON object makes getJSONObject throw
            // JSONException, which ends the read.
            for (int idx = 0; idx < records.length(); idx++)
            {
                DAOADTVote vote = new DAOADTVote();
                vote.fromJSON(records.getJSONObject(idx));
                this.RecordList.addElement(vote);
            }
        }
    }

    /**
     * Null members are left out.
     */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsobj = new JSONObject();
        jsobj.put("Id", this.Id);
        jsobj.put("LocalId", this.LocalId);
        jsobj.put("QuestionId", this.QuestionId);
        jsobj.put("OptionId", this.OptionId);
        jsobj.put("Data", this.Data);
        jsobj.put("IsDeleted", this.IsDeleted);
        jsobj.put("ObjectType", this.ObjectType);
        jsobj.put("InstanceId", this.InstanceId);
        if (this.RecordList != null)
        {
            // The Vector itself is handed to put, not converted element by element here.
            jsobj.put("RecordList", this.RecordList);
        }
        return jsobj;
    }
}
