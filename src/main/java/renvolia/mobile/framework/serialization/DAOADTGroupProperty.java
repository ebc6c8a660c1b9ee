/*
 * Holds one property of a group, filled from short JSON keys by fromJSON or built bare by the
 * static factory. getUId joins Path and Id into a dotted key. The "InEvent" methods look up the
 * configuration stored for an event and prefer its visibility, label and order over this object's
 * own values. Each of them takes the first segment of Path, or Id when Path is empty, as the
 * property to look up, so nested properties follow their top-level parent.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTGroupProperty implements IWebResponseParam
{
   public int DataType;
   public String DefaultValue = null;
   public String Description = null;
   public boolean DisplayProperty;
   public boolean Editable;
   public int GroupPropType;
   public int Id;
   public int InstanceId;
   public boolean Mandatory;
   private String Name = null;
   public int NameProperty;
   public String NamePropertyPath = null;
   public int ObjectType;
   public int Order;
   public String Path = null;
   public String PathName = null;
   public String Pattern = null;
   public int RelObjectId;
   public int SearchFilterId;
   public int SearchLayoutId;
   public int StorageType;
   public int StringSize;
   public int Type;
   public int ViewGroupId;
   public int ViewLayoutId;
   public int ViewFilterId;

   /**
    * Visible is private and read only by VisibleInEvent; there is no getter.
    */
   private boolean Visible;
   
   public int[] ConstraintIds = null;

   /**
    * E and V arrive as ints and count as true only when equal to 1, while DP and M are read as
    * JSON booleans.
    */
   public void fromJSON(JSONObject jsobj) throws JSONException
   {
      this.DataType = jsobj.getInt("D");
      this.DefaultValue = jsobj.getString2("DV");
      this.Description = jsobj.getString2("DE");
      this.DisplayProperty = jsobj.getBoolean("DP");
      this.Editable = jsobj.getInt("E") == 1;
      this.GroupPropType = jsobj.getInt("GP");
      this.Id = jsobj.getInt("I");
      this.InstanceId = jsobj.getInt("II");
      this.Mandatory = jsobj.getBoolean("M");
      this.Name = jsobj.getString2("N");
      
      this.NameProperty = jsobj.getInt("NP");
      this.NamePropertyPath = jsobj.getString2("NPP");
      this.ObjectType = jsobj.getInt("O");
      this.Order = jsobj.getInt("OR");
      this.Path = jsobj.getString2("P");

      this.PathName = jsobj.getString2("PN");

      this.Pattern = jsobj.getString2("PA");
      this.RelObjectId = jsobj.getInt("R");
      this.SearchFilterId = jsobj.getInt("S");
      this.SearchLayoutId = jsobj.getInt("SL");
      this.StorageType = jsobj.getInt("ST");
      this.StringSize = jsobj.getInt("SS");
      this.Type = jsobj.getInt("T");
      this.ViewGroupId = jsobj.getInt("VG");
      this.ViewLayoutId = jsobj.getInt("VL");
      this.ViewFilterId = jsobj.getInt("VF");
      this.Visible = jsobj.getInt("V") ==1;

      this.ConstraintIds = jsobj.optIntArray("C");
      // This runs after T has been read, so a StorageType of 1 always replaces the parsed Type
      // with 27.
      if (this.StorageType == 1)
      {
         this.Type = 27;
      }
   }
   
   /**
    * Only Id and Path are set; every other field keeps its Java default, and Name stays null.
    */
   public static DAOADTGroupProperty groupPropertyWithPropertyIdAndPath(int propertyId, String propertyPath){
       DAOADTGroupProperty res = new DAOADTGroupProperty();
       res.Id = propertyId;
       res.Path = propertyPath;
       return res;
   }

   public DAOADTGroupProperty Clone()
   {
      DAOADTGroupProperty gprop = new DAOADTGroupProperty();
      gprop.DataType = this.DataType;
      gprop.DefaultValue = this.DefaultValue;
      gprop.Description = this.Description;
      gprop.DisplayProperty = this.DisplayProperty;
      gprop.Editable = this.Editable;
      gprop.GroupPropType = this.GroupPropType;
      gprop.Id = this.Id;
      gprop.InstanceId = this.InstanceId;
      gprop.Mandatory = this.Mandatory;
      gprop.Name = this.Name;
      gprop.NameProperty = this.NameProperty;
      gprop.NamePropertyPath = this.NamePropertyPath;
      gprop.ObjectType = this.ObjectType;
      gprop.Order = this.Order;
      gprop.Path = this.Path;

      gprop.PathName = this.PathName;

      gprop.Pattern = this.Pattern;
      gprop.RelObjectId = this.RelObjectId;
      gprop.SearchFilterId = this.SearchFilterId;
      gprop.SearchLayoutId = this.SearchLayoutId;
      gprop.StorageType = this.StorageType;
      gprop.StringSize = this.StringSize;
      gprop.Type = this.Type;
      gprop.ViewGroupId = this.ViewGroupId;
      gprop.ViewLayoutId = this.ViewLayoutId;
      gprop.ViewFilterId = this.ViewFilterId;
      gprop.Visible = this.Visible;
      // The array is copied element by element, so the clone never shares it with this object; a
      // null or empty array leaves the clone's ConstraintIds null.
      if ((this.ConstraintIds != null) && (this.ConstraintIds.length > 0))
      {
         gprop.ConstraintIds = new int[this.ConstraintIds.length];
         for (int idx = 0; idx < this.ConstraintIds.length; idx++)
         {
            gprop.ConstraintIds[idx] = this.ConstraintIds[idx];
         }
      }
      
      
      return gprop;
   }

   /**
    * Example: Id 42 with Path "10.5" gives "10.5.42"; with a null or empty Path it gives "42".
    */
   public String getUId()
   {
      String uid = Integer.toString(Id);
      if ((this.Path != null) && (this.Path.equals("") == false))
      {
         uid = this.Path + "." + uid;
      }
      return uid;
   }
   
   public boolean VisibleInEvent(int event)
   {
       // A hidden property stays hidden whatever the event configuration says.
       if (!this.Visible) return false;
       // this property is always hidden when OAuth login is used
       if (Application.isUseOAuthLogin() && this.Id == 2300305) {
           return false;
       }
       
       int parentPropId = this.Id;
       // Path must be non-null here. Example: Path "10.5" looks up property 10. A non-numeric
       // first segment makes parseInt throw NumberFormatException.
       if (this.Path.length() > 0)
       {
           parentPropId = Integer.parseInt(Utilities.split_Str(this.Path, ".")[0]);
       }
       
       DAOConfProperty prop = StoreMgr.getConfPropertyMgr(event).GetConfProperty(parentPropId);
       
       if (prop != null)
       {
           // The non-short-circuit & calls both getters; both must be true.
           return prop.isSelected() & prop.isVisible();
       }
       else
       {
           // With no configuration for the parent, a visible property stays visible.
           return true;
       }
   }
   
   public String NameInEvent(int event)
   {
       int parentPropId = this.Id;
       if (this.Path.length() > 0)
       {
           parentPropId = Integer.parseInt(Utilities.split_Str(this.Path, ".")[0]);
       }
       DAOConfProperty prop = StoreMgr.getConfPropertyMgr(event).GetConfProperty(parentPropId);
       if (prop != null)
       {
           return prop.getLabel();
       }
       else
       {
           // Falls back to the name parsed from "N", or the one set through SetName.
           return this.Name;
       }
   }
   
   public void SetName(String name)
   {
       this.Name = name;
   }
   
    public int OrderInEvent(int event)
   {
       int parentPropId = this.Id;
       if (this.Path.length() > 0)
       {
           parentPropId = Integer.parseInt(Utilities.split_Str(this.Path, ".")[0]);
       }
       DAOConfProperty prop = StoreMgr.getConfPropertyMgr(event).GetConfProperty(parentPropId);
       if (prop != null)
       {
           return prop.getOrder();
       }
       else
       {
           // Falls back to the Order parsed from "OR".
           return this.Order;
       }
   }
   
   public DAOConfProperty confPropertyInEvent(int event)
   {
       int parentPropId = this.Id;
       if (this.Path.length() > 0)
       {
           parentPropId = Integer.parseInt(Utilities.split_Str(this.Path, ".")[0]);
       }
       DAOConfProperty prop = StoreMgr.getConfPropertyMgr(event).GetConfProperty(parentPropId);
       // May return null when the event has no configuration for the parent property.
       return prop;
   }

}
