/*
 * Carries one object instance: its id, type and property values, and nested child records. It is
 * read from the server's JSON and written back for a request. fromJSON parses DataList entries as
 * DAOPropertyData and RecordList entries as DAOInstanceData. toJSON writes the ids, both lists and
 * the relation fields, but not Attachments or Reserved.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Iterator;
import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOInstanceData extends WebRequestParam implements IWebResponseParam
{
   public DAOAttachmentInfo[] Attachments;
   public int InstanceId;
   public int ObjectType;
   public Vector DataList;
   public Vector RecordList;
   public Object[] Reserved;
   public int RelationInfo;
   public String RelationToParent;
   public boolean UseCtxTZ;
   
   public void fromJSON(JSONObject jsobj) throws JSONException
   {
       this.InstanceId = jsobj.getInt("InstanceId");
       this.ObjectType = jsobj.getInt("ObjectType");

       this.DataList = jsobj.optVector("DataList", "DAOPropertyData");
       this.RecordList = jsobj.optVector("RecordList", "DAOInstanceData");
       // These three fields are not in the incoming JSON, so parsing resets them to their
       // defaults.
       this.RelationInfo = 0;
       this.RelationToParent = null;
       this.UseCtxTZ = false;
       this.Attachments = (DAOAttachmentInfo[])jsobj.optArray("Attachments", "DAOAttachmentInfo");
       this.Reserved = jsobj.optArray("Reserved", "Object");
   }

   public JSONObject toJSON() throws JSONException
   {
      JSONObject jsobj = new JSONObject();

      jsobj.put("InstanceId", this.InstanceId);
      jsobj.put("ObjectType", this.ObjectType);
      jsobj.put("DataList", this.DataList);

      jsobj.put("RecordList", this.RecordList);
      jsobj.put("RelationInfo", this.RelationInfo);
      jsobj.put("RelationToParent", this.RelationToParent);
      jsobj.put("UseCtxTZ", this.UseCtxTZ);

      return jsobj;
   }
   
   /**
    * Does a linear search by getUId and removes only the first match; a null DataList or no match
    * leaves the list unchanged. uID must be non-null, since equals is called on it.
    */
   public void removePropertyData(String uID){
       if(DataList == null) return;
   		DAOPropertyData propertyData = null;
   		Iterator iterator = DataList.iterator();
		while (iterator.hasNext() && propertyData == null) {
			DAOPropertyData thisProperty = (DAOPropertyData) iterator
					.next();
			if (uID.equals(thisProperty.getUId())) {
				propertyData = thisProperty;
			}
		}
        if(propertyData!=null){
          DataList.remove(propertyData);
        }
   }
}
