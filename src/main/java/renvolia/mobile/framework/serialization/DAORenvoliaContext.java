/*
 * Builds the context object sent with web requests. toJSON writes the profile and session GUIDs
 * plus a Data list of key-value pairs that it builds anew on each call. The Data field itself is
 * not serialized. Pairs always go in the order mc, imei, ev, ap, d, then sv when present, and
 * context1 and userid when a Cookie is present.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAORenvoliaContext extends WebRequestParam
{
    public String ProfileGUID;
        public String SessionGUID;

    public Vector Data;
    public Object Cookie;
    public int SchemaVersion;
    public int EventId;
    public String InvokeCallContext;

    public DAORenvoliaContext()
    {
    }

    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsobj = new JSONObject();
        
        // mc is the integer the config manager holds under key 7.
        int mobConf = Application.getTheConfigMgr().getIntValue(7);
        
        jsobj.put("ProfileGUID", this.ProfileGUID);
        jsobj.put("SessionGUID", this.SessionGUID);

        Vector ctxData = new Vector();
        ctxData.addElement(new DAOKVP("mc", Integer.toString(mobConf)));
        ctxData.addElement(new DAOKVP("imei", Application.getTheApp().getDeviceInfo().getDeviceIMEIId()));         
        ctxData.addElement(new DAOKVP("ev", Integer.toString(EventId)));
        //build and set the application info
        String info = ADDApp.getTheApp().getAppInfo();
        ctxData.addElement(new DAOKVP("ap",info));
        
        // "d" carries the same device IMEI value as "imei".
        ctxData.addElement(new DAOKVP("d", Application.getTheApp().getDeviceInfo().getDeviceIMEIId()));
        
        // sv is sent only for a positive SchemaVersion; zero means none is sent.
        if (this.SchemaVersion > 0)
        {
            ctxData.addElement(new DAOKVP("sv", Integer.toString(this.SchemaVersion)));
        }
        
        // Cookie must be non-null, since getClass is called on it. The exact-class check skips
        // subclasses of Cookie and any other object type.
        if (this.Cookie.getClass().equals(Cookie.class))
        {
            Cookie cp = (Cookie)this.Cookie;
            ctxData.addElement(new DAOKVP("context1", cp.getContext1()));
            // userid is added only when it is positive.
            if (cp.getUserId() > 0)
            {
                ctxData.addElement(new DAOKVP("userid", Integer.toString(cp.getUserId())));
            }
        }

        jsobj.put("Data", ctxData);

        return jsobj;
    }
}
