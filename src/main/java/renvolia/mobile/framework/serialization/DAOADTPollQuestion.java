/*
 * Reads one poll question from JSON, with its options as a DAOADTPollOption array, and can copy
 * itself through clone.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTPollQuestion implements IWebResponseParam
{
    public int Id;
    public String Text;
    public int Type;
    public int SelectionType;
    public int Order;
    public int ObjectType;
    public int InstanceId;
    public DAOADTPollOption[] Options;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // The int members read as 0 when their keys are absent, since optInt returns zero for
        // missing keys.
        this.Id = jsobj.optInt("Id");
        this.Text = jsobj.optString2("Text");
        this.Type = jsobj.optInt("Type");
        this.SelectionType = jsobj.optInt("SelectionType");
        this.Order = jsobj.optInt("Order");
        this.ObjectType = jsobj.optInt("ObjectType");
        this.InstanceId = jsobj.optInt("InstanceId");
        this.Options = (DAOADTPollOption[]) jsobj.optArray("Options", "DAOADTPollOption");
    }

    /**
     * A copy of the fields; the copy shares the Options array.
     */
    public DAOADTPollQuestion clone()
    {
        // The copy is built with new and plain assignments rather than Object.clone, so the class
        // needs no Cloneable and the method throws no checked exception.
        DAOADTPollQuestion question = new DAOADTPollQuestion();
        question.Id = this.Id;
        question.Text = this.Text;
        question.Type = this.Type;
        question.SelectionType = this.SelectionType;
        question.Order = this.Order;
        question.ObjectType = this.ObjectType;
        question.InstanceId = this.InstanceId;
        question.Options = this.Options;
        return question;
    }
}
