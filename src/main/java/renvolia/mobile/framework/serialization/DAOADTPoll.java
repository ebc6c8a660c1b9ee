/*
 * Fills a poll from one JSON object, reading each scalar by key and the questions as a
 * DAOADTPollQuestion array.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A poll or questionnaire, read from the JSON stored with it. EndTime is a JSON date string
 * ("/Date(ms)/").
 */
public class DAOADTPoll implements IWebResponseParam
{
    public int Id;
    public String Name;
    public String EndTime;
    public int QnrId;
    public DAOADTPollQuestion[] Questions;
    public int Type;
    public int VoteType;
    public int ResultType;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // Id, QnrId, Type, VoteType and ResultType read as 0 when their keys are absent, because
        // optInt defaults to zero.
        this.Id = jsobj.optInt("Id");
        this.Name = jsobj.optString2("Name");
        // EndTime stays the raw string; no date is parsed here.
        this.EndTime = jsobj.optString2("EndTime");
        this.QnrId = jsobj.optInt("QnrId");
        this.Questions = (DAOADTPollQuestion[]) jsobj.optArray("Questions", "DAOADTPollQuestion");
        this.Type = jsobj.optInt("Type");
        this.VoteType = jsobj.optInt("VoteType");
        this.ResultType = jsobj.optInt("ResultType");
    }
}
