/*
 * Describes a screen layout read from server JSON: its grid size, security settings, static and
 * dynamic cells, and publish/subscribe links. fromJSON stamps this layout's Id onto every child
 * cell and link, so each one knows its owner. It then reads optional settings, and may finally
 * override the layout type for one specific layout.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayout implements IWebResponseParam
{
    public String Orientation;
    public int Id;
    public int Columns;
    public int Rows;
    public String Name;
    public int IsSecure;
    public int SecurityLevel;
    public int Trackable;
    public DAOLayoutStaticCell[] StaticCells;
    public DAOLayoutDynamicCell[] DynamicCells;
    public int LayoutType;

    public int IsMobile;
    public String modifiedAt;
    public String DefaultCell;
    public int DefaultFocusCell;
    public int IsVolatile;
    public int FilterId;
    public int InstancePropId;

    public int Sink;

    public DAOLayoutPubSub[] PubSub;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Id = jsobj.getInt("I");
        this.Columns = jsobj.getInt("C");
        this.IsSecure = jsobj.getInt("S");
        this.Name = jsobj.optString2("N");
        this.Orientation = jsobj.getString("O");
        this.Rows = jsobj.getInt("R");
        this.SecurityLevel = jsobj.getInt("SL");
        this.Trackable = jsobj.getInt("T");
        this.StaticCells = (DAOLayoutStaticCell[]) jsobj.optArray("SC", "DAOLayoutStaticCell");

        // The stamping needs Id, so Id must be parsed first.
        for (int idx = 0; idx < this.StaticCells.length; idx++)
        {
            this.StaticCells[idx].LayoutId = this.Id;
        }

        this.modifiedAt = jsobj.getString2("M");

        this.DynamicCells = (DAOLayoutDynamicCell[]) jsobj.optArray("DC", "DAOLayoutDynamicCell");

        for (int idx = 0; idx < this.DynamicCells.length; idx++)
        {
            this.DynamicCells[idx].LayoutId = this.Id;
        }

        this.PubSub = (DAOLayoutPubSub[]) jsobj.optArray("PS", "DAOLayoutPubSub");
        // PubSub is checked for null before its LayoutId values are set.
        if (this.PubSub != null)
        {
            for (int idx = 0; idx < this.PubSub.length; idx++)
            {
                this.PubSub[idx].LayoutId = this.Id;
            }
        }
        // A missing V or TP is passed to RenvoliaException.InnerException and parsing goes on. If
        // V fails, TP is not read and LayoutType keeps its previous value.
        try
        {
            this.IsVolatile = jsobj.getInt("V");
            this.LayoutType = jsobj.getInt("TP");
        }
        catch (Exception ex)
        {
            RenvoliaException.InnerException(ex);
        }
        this.FilterId = jsobj.optInt("FI");
        this.InstancePropId = jsobj.optInt("IP");
        
        //skips the login screen for the master collection layout
        if(Application.getSkipMasterLogin() && this.Id==12003346){
        	this.LayoutType = 1;
        }
    }
}
