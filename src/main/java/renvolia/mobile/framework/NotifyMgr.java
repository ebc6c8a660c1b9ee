/*
 * Keeps notification counts per code for menus. refresh parses the code definitions from the
 * global config into notificationsList. refreshCounts computes each code's count from a local SQL
 * query when its device mask covers this device, and sends the remaining codes in one asynchronous
 * filter request; Notify stores that answer and then rebuilds the grid menu. All counts live in
 * notifCounts under lowercase codes, which fetchCountsCached sums, except event codes, whose count
 * comes from the app per event. refresh must run first, since a code with no definition counts as
 * 0.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.Menu;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class NotifyMgr implements INotify{

	Vector notifications = null;
	DAOFilterRunInfo runInfo = null;
	/**
	 * Maps definition ID to Notifications, filled by getNotificationsLists; refresh adds or
	 * replaces entries but never removes them.
	 */
	Hashtable notificationsList = new Hashtable();
	/**
	 * Maps lowercase code to an Integer count, filled from both the local path and the server
	 * path.
	 */
	Hashtable notifCounts = new Hashtable();
	
	
	class Notifications
	{
		private String id;		
		private String localSql;
		private int devices;
		private int count;

		Notifications(String ikey, String isql, int dvc, int c)
		{
			id = ikey;
			localSql = isql;
			devices = dvc;
			count = c;
		}
		
		
	}

	public NotifyMgr() {
		
	}

	
	/**
	 * Each JSON entry carries ID, LS (local SQL), DV (device mask) and C, with the numbers given
	 * as strings. A JSONException stops the loop, keeping the entries parsed before it.
	 */
	private void getNotificationsLists(int masterEventId){
		
		String mn = StoreMgr.getGlobalConfig( masterEventId).GetMCNotifications();
		
		if(mn == null || mn.equals(""))
			return;
		
	    try {
			JSONArray  entries=new JSONArray(mn);
			for(int i=0;i<entries.length();i++){
				JSONObject entry=new JSONObject(entries.get(i).toString());
				Notifications notifi = new Notifications(entry.getString("ID"), entry.getString("LS"), Integer.parseInt(entry.getString("DV")), Integer.parseInt(entry.getString("C")));
				notificationsList.put(entry.getString("ID"), notifi);
			}
	    } catch (JSONException e) {
			RenvoliaException.InnerException(e);
			
		}
	}
	
	public void refreshCounts(String cds, Object cookie, int masterEventId)
	{

		StringBuffer sCds = new StringBuffer();
		// Example: "a,b,,c" with b not countable locally stores a and c, skips the empty key, and
		// sends "b" to the server.
		String[] keys = Utilities.split_Str(cds, ",");

		for (int i = 0; i < keys.length; i++)
		{
			String key = keys[i];
			if(key.equals(""))
				continue;

			Integer r = new Integer(refreshCount(key, masterEventId));
			// -100 is the marker refreshCount returns for codes this device cannot count locally.
			if(r == -100)
				sCds.append(key + ",");
			else
				notifCounts.put(key.toLowerCase(), r);

		}
		
		if(sCds.length()>0)
		{
			// Drops the trailing comma, so "b,d," is sent as "b,d".
			sCds.deleteCharAt(sCds.length()-1);
			refreshCountOnline(sCds.toString(), cookie, masterEventId);
		}
	}
	
	/**
	 * Counts locally only when every bit of this device's value (config 7) is set in the
	 * definition's mask. Mask 6 with device 2 gives 6 & 2 = 2, so it counts locally; device 1
	 * gives 0, so it returns -100. The count is the first column of the first row, or "0" if
	 * absent.
	 */
	public int refreshCount(String id, int masterEventId)
	{
		Notifications notifi = (Notifications) notificationsList.get(id);
		if(notifi == null)
			return 0;
		
		int my_devices = Application.getTheConfigMgr().getIntValue(7);
		if((notifi.devices & my_devices) == my_devices)
		{
			String val = Utilities.getValuefromInstanceData(
					StoreMgr.FilterResultStore.GetRowsForRawSQL(notifi.localSql, null, masterEventId), 0, 0, "0");			
			if(val == null)
				return 0;

			return Integer.parseInt(val);
		}
		
		return -100;
	}
	
	/**
	 * Returns before the response arrives; Notify on this object receives it under the same method
	 * name.
	 */
	public void refreshCountOnline(String cds, Object cookie, int masterEventId)
	{
		
		if(cds.length() == 0)
			return;

		DAOFilterRunInfo info = new DAOFilterRunInfo();
		info.FilterId = 12001826;

	try {
			info.ConditionValues = new Vector(1);
			info.ConditionValues.addElement(Utilities.prepareCondition(1, cds));

			CommMgr.execute(
					false, 
					new Cookie("EZREADER_RUN_FILTER", null, cookie, masterEventId), 
					"EZREADER_RUN_FILTER", 
					this, 
					new Object[]{info});

		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
	}
	
	
	/**
	 * "EVT" means the current event, "EVTS" means -1, and "EVTGC15" means the event id held in
	 * global config value 15. When no event id results, the code is treated as a comma list and
	 * its cached counts are summed, with missing ones as 0: "a,B" with a=2 and b=3 gives 5.
	 */
	public int fetchCountsCached(String code)
	{		
		int eventId = 0;
		if(code.startsWith("EVT"))
		{
			if(code.equals("EVT"))
				eventId = Application.getCurrentEventId();
			else if (code.equals("EVTS"))
				eventId = -1;
			else if(code.indexOf("EVTGC") != -1)
			{
				String evtStg = "EVTGC";
				String[] arry = code.split(evtStg);
				if(arry != null && arry.length >1){
					String gc = arry[1];
					int configId = Integer.parseInt(gc);
					String gcVal = StoreMgr.getGlobalConfig( Application.getMasterEventId()).GetValue(Integer.toString(configId));
					eventId = Integer.parseInt(gcVal);
				}
			}
			
			if(eventId != 0)
				return Integer.parseInt(ADDApp.getTheApp().getEventPNCount(String.valueOf(eventId)));
		}
		
		String[] keys = Utilities.split_Str(code, ",");
		int cnts = 0;
		for (int i = 0; i < keys.length; i++)
		{
			String key = keys[i];
			Object r = notifCounts.get(key.toLowerCase());
			if(r == null)
				continue;
			
			cnts += ((Integer)r).intValue();
		}

		return cnts;
	}
	
	public void init(int masterEventId) {
		refresh( masterEventId);
	}
	
	public void refresh(int masterEventId) {

		getNotificationsLists( masterEventId);
	}

	public boolean hasNotifications() {
		return (notifications != null && notifications.size() > 0);
	}

	public void showNotifications(int masterEventId) {

		try {
			int layoutId = 12000610;
			Application.getTheLM().Load(layoutId, null, masterEventId);			
			
		}
		catch (RenvoliaException e) 
		{
			RenvoliaException.InnerException(e);
		}
		
	}

	/**
	 * Skipped when there is no home layout (id 0); the response comes back through Notify.
	 */
	private void getNotificationsFromServer() {
		int layoutId = Application.getTheLM().getHomeLayoutId();
		
		if(layoutId == 0)
			return;

		// Notify is called once the response arrives
		try {
			CommMgr.execute(false, new Cookie("EZREADER_RUN_FILTER", -1),
					"EZREADER_RUN_FILTER", this,
					new Object[] { runInfo });
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
	}

	/**
	 * Ignores failed or empty responses. Otherwise it keeps the records and updates the
	 * notification indicator of the active layout, if there is one.
	 */
	private void updateNotifications(Response response) {
		if (response.getError().getErrorCode() != 0)
			return;

		DAOInstanceData idata;
		idata = (DAOInstanceData) response.getRetObject();
		if (idata == null)
			return;
		notifications = idata.RecordList;

		// update notification
		Layout layout = Application.getTheLM().getActiveLayout();
		if(layout != null)
			layout.getContainer().showNotification(hasNotifications(), getNotificationImage());

	}

	@Override
	public void Notify(ExecutionContext ec, Response response) {
		Cookie cookie = (Cookie) ec.getCookie();
		String mtd = cookie.getMethod();
		
		// Only EZREADER_RUN_FILTER responses are handled, and failed ones are ignored.
		if(mtd.equals("EZREADER_RUN_FILTER"))
		{
			
			if (response.getError().getErrorCode() != 0)
				return;
			
			DAOInstanceData idata = (DAOInstanceData) response.getRetObject();
			
			// Each record holds the code in its first property and the count in its second. Codes
			// are stored lowercase so lookups ignore case.
			for(int i=0; i<idata.RecordList.size(); i++){
				DAOInstanceData instanceData=(DAOInstanceData) idata.RecordList.elementAt(i);
				
				String id=((DAOPropertyData)instanceData.DataList.elementAt(0)).Value;
				int cnt=Integer.parseInt(((DAOPropertyData)instanceData.DataList.elementAt(1)).Value);
				notifCounts.put(id.toLowerCase(), new Integer(cnt));
			}
			
			try {
				// The cookie's second context is taken as the grid menu to rebuild so the new
				// counts show. A failure here is logged and does not undo the stored counts.
				Composite gridMenu= (Composite)cookie.getContext2();
				if(gridMenu!=null){
					((Menu)cookie.getContext2()).ReCreateGridMenu();
				}
				
			} catch (Exception e) {
				RenvoliaException.InnerException(e);
			}
		}
	
	}

	public String getNotificationImage() {
		return "notification.png";
	}
	
	
}
