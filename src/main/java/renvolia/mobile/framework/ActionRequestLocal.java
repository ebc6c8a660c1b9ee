/*
 * Runs one named client-side action and wraps its outcome in a Response: lead capture, lead
 * export, schedule and favourites edits, notes, calendar sync settings, auditing, attendee tracks
 * and logout. The constructor stores a lower-cased method name, an argument array, a notifier and
 * an event id; Run() then dispatches on the name to one handler. Most handlers read a
 * DAOInstanceData from pmList[0], run numbered filters through FilterRequestLocal or raw SQL
 * through StoreMgr.FilterResultStore, and fill a DAOOpResult with a message, an Error code and
 * sometimes EventData. The lead-capture handlers share ticket checking through
 * checkForTicketedSession and store the current lead id as layout-manager data. Logout is a chain:
 * CleanUpAndLogoutUser syncs forward, checkCanLogout refuses while data is pending, and
 * continueCleanupAndLogout clears the server session, schedulers, database and screens in that
 * order.
 */
package renvolia.mobile.framework;

import android.util.Log;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDEventManager;
import renvolia.mobile.app.ADDHomeScreenActivity;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOADTPoll;
import renvolia.mobile.framework.serialization.DAORenvoliaContext;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.LayoutManager;
import renvolia.mobile.framework.ui.Login;
import renvolia.mobile.framework.ui.PubSubManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import org.json.me.JSONObject;

/**
 * Implements IRunnable, so callers hand an instance to whatever runs it and read the Response that
 * Run() returns; one instance serves exactly one action, chosen by methodName.
 */
public class ActionRequestLocal implements IRunnable
{
	/**
	 * Each FID_ value selects a filter by id in FilterRequestLocal.RunFilter, and each PROPID_
	 * value keys a property in a DAOPropertyData or in the layout manager's getData/setData store.
	 * They are package-visible, non-final statics that the static helpers also read.
	 */
	static int FID_MCLIENT_INSERT_HUNT_FINALIST = 12003434;
	static int FID_MCLIENT_STOP_EXISTS = 12003433;
	static int FID_MC_SH_ALREADY_SCANNED = 12003437;
	static int FID_SH_ATTENDEE_EXISTS = 12003436;

	static int FID_MCLIENT_LEAD_EXISTS2 = 12003995;
	static int FID_MCLIENT_INSERTLEAD2 = 12003996;
	static int FID_MCLIENT_INSERTLEADPARTIAL2 = 12003997;
	static int FID_MCLIENT_INSERTLEAD3 = 12004326;
	static int FID_UPDATE_SESSION_LEAD = 12004327;
	static int FID_ATTENDEE_EXISTS = 12001537;
	static int PROPID_LEAD_HAS_TICKET = 1200007379;
	static int PROPID_LEAD_IDLOCAL = 1200007318;
	static int PROPID_LEAD_ORIGIN1 = 1200007323;

	static int FID_MC_ADD_VIRTUAL_LEAD = 12001766;
	static int FID_EXTRACT_LEAD = 12001666;
	static int FID_VENDOR_BOOTH_EXISTS = 12001764;
	
	static int FID_MCLIENTUPDATESCHEDULE = 12001910;
	static int FID_MCLIENTEXISTSINSCHEDULE = 12001909;
	static int FID_MCLIENT_REMOVEFROMSCHEDULELOCAL = 12001908;
	static int FID_MCLIENT_ADDTOSCHEDULELOCAL = 12001903;

	static int FID_MCLIENT_ADDEXHIBITORSCHEDULELOCAL = 12001912;
	static int FID_MCLIENT_REMOVEEXHIBITORFROMSCHEDULELOCAL = 12001913;
	static int FID_MCLIENT_UPDATEEXHIBITORSCHEDULE = 12001915;
	static int FID_MCLIENT_EXHIBITOREXISTSINSCHEDULE = 12001914;

	static int FID_UPDATE_MY_SCHEDULE_NOTES = 12002374;

	static int FID_UPDATE_ATTENDEE_LOCAL = 12004430;
	static int PROPID_ATTENDEE_ICON = 2300133;
	static int FID_MC_ADD_PAPER_TO_SCHEDULE_LOCAL = 12002148;
	static int FID_MC_UPDATE_PAPER_TO_SCHEDULE_LOCAL = 12002149;
	static int FID_MC_REMOVE_PAPER_FROM_SCHEDULE_LOCAL = 12002150;
	static int FID_MC_PAPER_EXISTS_IN_SCHEDULE = 12002147;
	static int FID_MC_IUD_PAPER_TO_FAV_LOCAL = 12002414;
	static int FID_MC_SAVE_NOTES_FOR_PAPER = 12003747;
	static int FID_MC_PRESENTER_DETAILS = 12002620;
	
	static int FID_MC_NOTES_EXIST_INSTANCE_LOCAL = 12004753;
	static int FID_MC_ADD_NOTES_LOCAL = 12004754;
	static int FID_MC_UPDATE_NOTES_LOCAL = 12004755;
	static int FID_UPDATE_NOTES_FAVORITES = 12002797;
	static int PROPID_CALENDAREVENT_NOTES = 1200004232;
		
	static int FID_UPDATE_MY_NEW_ITEM = 12002585;

	static int FID_MCLIENTEXISTSINSCHEDULE1 = 12002183;
	static int FID_MCLIENT_ADDTODOTOSCHEDULE = 12002180;
	static int FID_MCLIENT_REMOVETODOFROMSCHEDULE = 12002181;
	
	static int FID_MCLIENT_ADDATTENDEESCHEDULELOCAL = 12002781;
	static int FID_MCLIENT_REMOVEATTENDEEFROMSCHEDULELOCAL = 12002783;
	static int FID_MCLIENT_ATTENDEEEXISTSINSCHEDULE = 12002780;
	static int FID_MCLIENT_UPDATEATTENDEESCHEDULE = 12002782;
	
	static int FID_ENABLE_LEADS_TRACKING_FROM_MC = 12005025;
	static int FID_ENABLE_LEADS_TRACKING_FROM_MC_LOCAL = 12005026;
	static int FID_ARCHIVE_ATTENDEE_MSG = 12003360;
	static int FID_GET_CALENDAR_SYNC_ENABLE = 12002645;

	static int FID_UPDATE_CALENDAR_SYNC_ENABLE = 12002646;
	static int FID_UPDATE_CALENDAR_SYNC_DISABLE = 12002647;

	static int FID_MC_SCHEDULE_FOR_SYNC = 12002259;
	static int FID_MC_INSERT_AUDIT = 12002251;
	
	static int PROPID_ATTENDEE_SCHEDULE_EVENTTYPE = 2300706;
	static int PROPID_ATTENDEE_CALENDAR_SYNC_ENABLED = 2300858;
	
	static int FID_MC_GET_PRESENTERS_IN_SESSION = 12002152;
	static int FID_MC_BRIDGE_APPOINTMENT_EXISTS = 12008030;
	static int FID_CREATE_NOTES_RECORD_FOR_BRIDGE_APPOINTMENT = 12008031;
	static int FID_MC_UPDATE_BRIDGE_APPOINTMENT_NOTES = 12008033;
	
	static int FID_MC_LOOK_FOR_TICKET_SESSION = 12004273;	
	static int FID_BEE_MC_EVENT_ATTRIBUTES = 12002396;	
	static int FID_DISABLE_AUTOSYNC = 12001665;	
	static int FID_ENABLE_AUTOSYNC = 12001664;
	static int PROPID_LEAD_ID = 1200007301;

	/**
	 * Request state, set once by the constructor and read by every handler. pmList holds the
	 * positional arguments, and eventId is passed to every filter, store and message call so that
	 * each one works against the same event's data.
	 */
	String methodName;
	String retType;
	Object[] pmList;
	INotify notify;
	int eventId;
		
	/**
	 * Returns the local lead id that EOCLead, trackLeadFromNameImpl or trackLeadFromAttendee last
	 * stored under PROPID_LEAD_IDLOCAL. The online variants store the server id under
	 * PROPID_LEAD_ID instead, so they do not change this value.
	 */
	static public String GetCurrentLeadID()
	{
		return Application.getTheLM().getData(PROPID_LEAD_IDLOCAL);
	}
	
	private static String LEADSBATCHMODE =
	"SELECT IFNULL(BatchMode,0) " +
	"FROM Exhibitor E " +
	"INNER JOIN Attendee A ON E.Id = A.Vendor " +
	"WHERE A.Id = @ctx";
	
	private static String QNRESPSELECT = "SELECT cQuestionnaireResponse from lead where cid = ?";
	
	/**
	 * Looks up the questionnaire response id stored on a lead by its cid. It returns the first
	 * column of the first row, or "-1" when the query yields no rows.
	 */
	public static String GetQnResponseIDForLead( String pLeadID, int eventId)
	{
		String []param = { pLeadID };
		DAOInstanceData objdata = StoreMgr.FilterResultStore.GetRowsForRawSQL(QNRESPSELECT, param, eventId);
		if (objdata.RecordList != null && objdata.RecordList.size()>0) 
		{
			return ((DAOPropertyData)((DAOInstanceData)objdata.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
		}
		return "-1";
	}
	
	static int PROPID_VENDOR_LEAD_QUESTIONNAIRE_POLL =  1006240;
	private static String POLLSELECT = "SELECT id from poll where Type = 6";

	/**
	 * Picks the id of the first poll with Type 6, or "-1" when there is none. LoadContent hands
	 * the result straight to GetPoll, where "-1" matches no row and GetPoll returns null.
	 */
	String GetVendorQuestionnairePoll()
	{
		DAOInstanceData objdata = StoreMgr.FilterResultStore.GetRowsForRawSQL(POLLSELECT, null, eventId);
		if (objdata.RecordList != null && objdata.RecordList.size()>0)
		{
			return ((DAOPropertyData)((DAOInstanceData)objdata.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
		}
		return "-1";

	}
	
	/**
	 * Reads the poll's Json column and deserialises it into a DAOADTPoll. Any failure while
	 * parsing or in fromJSON yields null, and LoadContent treats null as "no poll": it then writes
	 * answer text without question or option labels.
	 */
	DAOADTPoll GetPoll(String pollid)
	{
		String sql = "SELECT Json FROM Poll WHERE Id = " + pollid;
		DAOInstanceData instData = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, eventId);
		if (instData != null && instData.RecordList.size() > 0)
		{
			try
			{
				DAOPropertyData data = (DAOPropertyData) ((DAOInstanceData) instData.RecordList.elementAt(0)).DataList.elementAt(0);
				JSONObject pollObj = new JSONObject(data.Value);
				DAOADTPoll adtPoll = new DAOADTPoll();
				adtPoll.fromJSON(pollObj);			
				return adtPoll;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * pmethodName must be non-null because it is lower-cased here; lower-casing lets Run() match
	 * "EOCLead" and "eoclead" alike. pList is stored by reference, so handlers that append to
	 * pmList[0] change the caller's object.
	 */
	public ActionRequestLocal(String pmethodName, String pretType, Object[] pList, INotify pnotify, int peventId)
	{
		methodName = pmethodName.toLowerCase();
		retType = pretType;
		pmList = pList;
		notify = pnotify;
		eventId = peventId;
	}

	/**
	 * Checks only the first property of pmList[0]. A null, empty or whitespace-only value fails,
	 * so "   " counts as no input. EOCLead, EOCLeadOnline and EOCLookup call this before doing
	 * anything else.
	 */
	boolean IsLookupdataValid()
	{
		DAOPropertyData pdata = (DAOPropertyData)(((DAOInstanceData)pmList[0]).DataList.elementAt(0));
		return (pdata.Value != null && pdata.Value.trim().compareTo("") != 0);
	}
	
	/**
	 * Returns the first column of the user's calendar-sync row parsed as an int. With no rows it
	 * returns 1, so sync counts as enabled by default. Any exception, including a non-numeric
	 * value, gives -1; callers test for == 1, so -1 behaves as disabled.
	 */
	public static int getCalendarSyncEnabled( int peventId ) {
		
		int result = 1;
		
		try {
			int userId = Application.getUserId( peventId );
			Vector<String> params = new Vector<String>();
			params.addElement( Integer.toString( userId ));
			
			DAOInstanceData schIdInstanceData = FilterRequestLocal.RunFilter(ActionRequestLocal.FID_GET_CALENDAR_SYNC_ENABLE, params, peventId);
			
			if( schIdInstanceData.RecordList.size() > 0 
					&& schIdInstanceData.RecordList != null ) {
				result = Integer.parseInt( 
						((DAOPropertyData)((DAOInstanceData)schIdInstanceData.RecordList.elementAt(0)).DataList.elementAt(0)).Value 
							);
			} else {
				result = 1;
			}
		} catch( Exception e ) {
			result = -1;
		}
		return result;
	}



	/**
	 * Returns an empty map when the filter yields no rows or throws. The filter parameter is the
	 * mastereventId argument, while the store is always Application.masterEventId.
	 */
	public static HashMap getEventAttributes( int mastereventId )
	{
		
		DAOInstanceData result = null;
		Vector<String> params = new Vector<String>();
		HashMap eventAttributes = new HashMap();
		
		int eventId = Application.masterEventId; 
		
		try
		{
			
			params.add( Integer.toString( mastereventId ));
			result = FilterRequestLocal.RunFilter( ActionRequestLocal.FID_BEE_MC_EVENT_ATTRIBUTES, params,
					eventId );
			
			if( result.RecordList != null 
					&& result.RecordList.size() > 0 ) 
			{
				// Columns are read by position 0 to 4. LOGIN is true for any value except "0",
				// while SPONSOR is true only for "1". A null in column 1 or 2 throws before any
				// put, so the map is either complete or empty.
				String appName = 	(((DAOPropertyData)((DAOInstanceData)result.RecordList.elementAt(0)).DataList.elementAt(0)).Value); 
				appName = ( appName == null ? "" : appName );  
				boolean isLoginRequired = !( (((DAOPropertyData)((DAOInstanceData)result.RecordList.elementAt(0)).DataList.elementAt(1)).Value).equals( "0" )); 
				boolean showLoadingSponsor = ( (((DAOPropertyData)((DAOInstanceData)result.RecordList.elementAt(0)).DataList.elementAt(2)).Value).equals( "1" )); 
				String tncMessage =  ( (((DAOPropertyData)((DAOInstanceData)result.RecordList.elementAt(0)).DataList.elementAt(3)).Value)); 
				String tncTitle =  ( (((DAOPropertyData)((DAOInstanceData)result.RecordList.elementAt(0)).DataList.elementAt(4)).Value)); 
				
				eventAttributes.put( "APPNAME", appName );
				eventAttributes.put( "LOGIN", isLoginRequired );
				eventAttributes.put( "SPONSOR", showLoadingSponsor );
				eventAttributes.put( "TNCMESSAGE", tncMessage );
				eventAttributes.put( "TNCTITLE", tncTitle );
				
			} 
			
		} catch( Exception e )
		{
			e.printStackTrace();
			Trace.WriteInfo( "ActionRequestLocal.getEventAttributes", e.getMessage() );
		}
		
		return eventAttributes;
	}
	
	/**
	 * Runs the enable filter, then writes the global config flag, then sets the in-memory flag; an
	 * exception at any step leaves the later steps undone. result.Error is copied only on the
	 * success path, so on failure the result carries only the error message.
	 */
	public DAOOpResult EnableSync(ErrorObject err)
	{
		DAOOpResult result = new DAOOpResult();
		try
		{
			DAOInstanceData inData = new DAOInstanceData();
			FilterRequestLocal.RunFilter(FID_ENABLE_AUTOSYNC, inData, Application.getMasterEventId());
			StoreMgr.getGlobalConfig(Application.getMasterEventId()).SetMCAutoSync(1);
			Application.setAutoSyncEnabled(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EnableSync", e.getMessage());
			result.setMessage("An error occured.", Application.getMasterEventId());
			return result;
		}
		result.Error = err._ErrorCode;
		result.setMessage("Periodic sync enabled.", Application.getMasterEventId());
		return result;
	}
	
	/**
	 * Mirror of EnableSync, with the disable filter and flag value 0; the same step order and the
	 * same failure handling apply.
	 */
	public DAOOpResult DisableSync(ErrorObject err)
	{
		DAOOpResult result = new DAOOpResult();
		try
		{
			DAOInstanceData inData = new DAOInstanceData();
			FilterRequestLocal.RunFilter(FID_DISABLE_AUTOSYNC, inData, Application.getMasterEventId());
			StoreMgr.getGlobalConfig(Application.getMasterEventId()).SetMCAutoSync(0);
			Application.setAutoSyncEnabled(false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.DisableSync", e.getMessage());
			result.setMessage("An error occured.", Application.getMasterEventId());
			return result;
		}
		result.Error = err._ErrorCode;
		result.setMessage("Periodic sync disabled.", Application.getMasterEventId());
		return result;
	}
	
	/**
	 * Checks connectivity first, and when offline returns the connection status message without
	 * trying to sync. Otherwise the boolean from DoForwardSync picks the success or error message;
	 * an exception gives the error message too.
	 */
	DAOOpResult SaveLeads(ErrorObject err)
	{
		
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		try
		{
			IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
			if (cs.isConnected() == false)
			{
				ret.setMessage(cs.msg, eventId);
				return ret;
			}
			boolean success = Application.getTheVM().DoForwardSync(eventId);
			if (success)
				ret.setMessage("Uploaded.", eventId);
			else
				ret.setMessage("An error occured.", eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.SaveLead", e.getMessage());
			ret.setMessage("An error occured.", eventId);
		}
		return ret;
	}

	/**
	 * Linear search over the poll's questions. When no question id matches, the id string itself
	 * is returned, so an unknown qid "12" shows as "12". qid must be numeric, and LoadContent
	 * calls this only when qid is non-empty.
	 */
	String GetQuestion(DAOADTPoll poll, String qid)
	{
		for(int qc = 0; qc < poll.Questions.length; qc++)
		{
			if (poll.Questions[qc].Id == Integer.parseInt(qid))
			{
				return poll.Questions[qc].Text;
			}
		}
		return qid;
	}
	
	/**
	 * Finds the question first, then the option within it. Falls back to the option id string when
	 * either is missing; for example, option "3" under an unknown question shows as "3".
	 */
	String GetOption(DAOADTPoll poll, String qid, String optionid)
	{
		for(int qc = 0; qc < poll.Questions.length; qc++)
		{
			if (poll.Questions[qc].Id == Integer.parseInt(qid))
			{
				for (int oc = 0; oc < poll.Questions[qc].Options.length; oc++)
				{
					if (poll.Questions[qc].Options[oc].Id == Integer.parseInt(optionid))
					{
						return poll.Questions[qc].Options[oc].Text;
					}
				}
			}
		}
		return optionid;
	}
	
	/**
	 * Skips null or empty values, so blank lead fields and empty answers produce no table row.
	 * name and val are inserted as given.
	 */
	void AddRow(StringBuffer content, String name, String val)
	{
		if (val != null && val.length() > 0)
			content.append("<tr><td>" + name + "</td><td>" + val + "</td></tr>");
	}
	
	/**
	 * Builds an HTML table of every extracted lead and returns true when at least one row exists.
	 * FID_EXTRACT_LEAD yields one row per answer, with the lead columns repeated in columns 0 to 7
	 * and the answer in columns 8 to 10.
	 */
	boolean LoadContent(StringBuffer content) throws Exception
	{
		DAOInstanceData objData = new DAOInstanceData();
		objData = FilterRequestLocal.RunFilter(FID_EXTRACT_LEAD, objData, eventId);
		
		boolean gotData = false;

		// build the content in the following format:
		// <html><body>
		// <table>
		// <tr><td>Registration ID</td><td>Regid</td></tr>
		// </table>
		// </body></html>
		
		content.append("<html><body>");
		content.append("<table>");
		if (objData.RecordList != null && objData.RecordList.size() > 0)
		{
			// The header rows for a lead are written only when column 0 changes from the previous
			// row. Rows for one lead must therefore be adjacent: for lead ids 5, 5, 7 the table
			// gets lead 5's details once, two answer rows, then lead 7's details.
			int lastLeadId = -1;
			
			content.append("<tr/>");
			
			// Loaded once, before the loop, and shared by every row; it is null when no Type 6
			// poll exists or its JSON fails to parse.
			DAOADTPoll poll = GetPoll(GetVendorQuestionnairePoll());
			
			for (int ic = 0; ic < objData.RecordList.size(); ic++)
			{
				DAOInstanceData lead = (DAOInstanceData) objData.RecordList.elementAt(ic);
				
				int currentLeadId = Integer.parseInt(((DAOPropertyData)lead.DataList.elementAt(0)).Value);
				if (lastLeadId != currentLeadId)
				{
					String regid = ((DAOPropertyData) lead.DataList.elementAt(1)).Value;
					String name = ((DAOPropertyData) lead.DataList.elementAt(2)).Value;
					String company = ((DAOPropertyData) lead.DataList.elementAt(3)).Value;
					String title = ((DAOPropertyData) lead.DataList.elementAt(4)).Value;
					String email = ((DAOPropertyData) lead.DataList.elementAt(5)).Value;
					String phone = ((DAOPropertyData) lead.DataList.elementAt(6)).Value;
					String notes = ((DAOPropertyData) lead.DataList.elementAt(7)).Value;

					AddRow(content, "Registration ID", regid);
					AddRow(content, "Name", name);
					AddRow(content, "Company", company);
					AddRow(content, "Title", title);
					AddRow(content, "Email", email);
					AddRow(content, "Phone", phone);
					AddRow(content, "Notes", notes);
					
					lastLeadId = currentLeadId;
				}
				
				String qid = ((DAOPropertyData) lead.DataList.elementAt(8)).Value;
				String optid = ((DAOPropertyData) lead.DataList.elementAt(9)).Value;
				String answerText = ((DAOPropertyData) lead.DataList.elementAt(10)).Value;
				
				// Both labels start empty. Without a poll, or with an empty qid, the row has an
				// empty name and shows only the typed answer.
				String question = "";
				String response = "";
				if (poll != null)
				{
					if (qid.length() > 0)
						question = GetQuestion(poll, qid);
					
					if (qid.length() > 0 && optid.length() > 0)
						response = GetOption(poll, qid, optid);
				}
				
				// Option text and free answer text are concatenated. For example, option "Yes"
				// plus answer "" gives "Yes", and no option plus answer "Call back" gives "Call
				// back"; an empty result makes AddRow drop the row.
				response += answerText;
				AddRow(content, question, response);

				gotData = true;
			}
		}
		content.append("</table>");
		content.append("</body></html>");
		
		return gotData;
	}
	
	
	/**
	 * Composes an email with an empty subject through the device util when LoadContent found data.
	 * The message distinguishes "composed" from "no data"; an exception returns early with only
	 * the error message set and Error left uncopied.
	 */
	DAOOpResult EmailLeads(ErrorObject err)
	{
		DAOOpResult ret = new DAOOpResult();
		boolean hasContent = false; 
		
		try
		{
			StringBuffer content = new StringBuffer();
			
			hasContent = LoadContent(content);
			if (hasContent)
			{
				String szTitle = "";
				Application.getTheApp().GetDeviceFactory().GetUtil().emailContent(szTitle, content.toString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EmailLeads", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}

		if (hasContent)
			ret.setMessage("Email composed.", eventId);
		else
			ret.setMessage("No data to send.", eventId);

		ret.Error = err._ErrorCode;
		return ret;
	}
	
	/**
	 * Same content as EmailLeads, but written to Leads.html in the EventApp folder through the
	 * device util's saveFile; an empty extract writes no file.
	 */
	DAOOpResult SaveLeadsLocal(ErrorObject err)
	{
		DAOOpResult ret = new DAOOpResult();
		boolean hasContent = false;
		
		try
		{
			StringBuffer content = new StringBuffer();
			
			hasContent = LoadContent(content);
			if (hasContent)
			{
				Application.getTheApp().GetDeviceFactory().GetUtil().saveFile("EventApp", "Leads.html", content.toString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EmailLeads", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}

		if (hasContent)
			ret.setMessage("File saved in EventApp folder.", eventId);
		else
			ret.setMessage("No data to save.", eventId);

		ret.Error = err._ErrorCode;
		return ret;
	}
	
	/**
	 * Tags a lead record with an origin code. EOCLead uses "128", trackLeadFromNameImpl "512" and
	 * trackLeadFromAttendee "256". Failures are logged and swallowed, so a lead that was just
	 * inserted stays in place even if tagging fails.
	 */
	void UpdateLeadOrigin(String recID, String leadOrigin, int peventId)
	{
		Vector p = new Vector();

		try
		{			
			p = new Vector();
			p.addElement(recID);
			p.addElement(leadOrigin);
			FilterRequestLocal.RunFilter(FID_MCLIENT_UPDATELEADORIGIN, p, peventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.UpdateLeadOrigin", e.getMessage());
		}

	}
	
	static int FID_MCLIENT_UPDATELEADORIGIN = 12002286;
	
	/**
	 * Records a scan of a stop for an attendee. The steps run in this order: read the ids, check
	 * the attendee record, load the stop, enforce that the previous stop is done, skip if already
	 * scanned, then insert the finalist row. Each failed step returns its own message.
	 */
	DAOOpResult SHQRCode(ErrorObject err)
	{
		String filterResult = "";
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		DAOInstanceData objData = (DAOInstanceData) pmList[0];
		
		String stopId = "";
		String attendeeId = "";
		
		// Uses two independent ifs rather than else-if, so when a property id repeats, the last
		// occurrence wins.
		for(int i = 0; i < objData.DataList.size(); i++)
		{
			DAOPropertyData pdata = (DAOPropertyData) objData.DataList.elementAt(i);
			
			if (1200020702 == pdata.Id)
				attendeeId = pdata.Value;
			
			if (1200020703 == pdata.Id)
				stopId = pdata.Value;
		}

		// check for stop first
		if (stopId == null || stopId.length() == 0 || attendeeId == null || attendeeId.length() == 0)
		{
			ret.setMessage("Invalid stop.", eventId);
			return ret;
		}
		
		try
		{
			// The whole input instance, including both ids, is passed as the filter input; an
			// empty return value means no attendee record.
			objData = FilterRequestLocal.RunFilter(FID_SH_ATTENDEE_EXISTS, objData, eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.SHQRCode", e.getMessage());
			ret.setMessage("Attendee record check failed.", eventId);
			return ret;
		}
		
		filterResult = FilterRequestLocal.GetReturnValue(objData);
		if (filterResult.compareTo("") == 0)
		{
			ret.setMessage("Attendee record check failed.", eventId);
			return ret;
		}
		
		String attendeeRecordID = filterResult;
		

		try
		{
			Vector p = new Vector();
			p.add(stopId);
			p.add(attendeeId);
			// The stop parameter comes first, then the attendee. The returned record is kept in
			// objData and read positionally below.
			objData = FilterRequestLocal.RunFilter(FID_MCLIENT_STOP_EXISTS, p, eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.SHQRCode", e.getMessage());
			ret.setMessage("Stop record check failed.", eventId);
			return ret;
		}
		
		filterResult = FilterRequestLocal.GetReturnValue(objData);
		if (filterResult.compareTo("") == 0)
		{
			ret.setMessage("Stop record check failed.", eventId);
			return ret;
		}
		
		// check if previous required
		DAOInstanceData stopRecord = (DAOInstanceData) objData.RecordList.elementAt(0);
		String returnMessage = ((DAOPropertyData)stopRecord.DataList.elementAt(1)).Value;
		int requiresPrevious = Integer.parseInt(((DAOPropertyData)stopRecord.DataList.elementAt(2)).Value);
		String previousStopId = ((DAOPropertyData)stopRecord.DataList.elementAt(3)).Value;
		String completedStops = ((DAOPropertyData)stopRecord.DataList.elementAt(4)).Value;
		
		// Exact string matching after splitting on commas. For example, completed "3,5,8" with
		// previous "5" passes and with previous "4" is refused; a list written "3, 5" splits into
		// " 5", which does not equal "5".
		if (requiresPrevious == 1 && !"".equals(previousStopId))
		{
			String[] completedStopsarray = completedStops.split(",");
			List<String> completedStopslist = Arrays.asList(completedStopsarray);
			Vector vcompletedStops = new Vector(completedStopslist);
			if (!vcompletedStops.contains(previousStopId))
			{
				ret.setMessage("You cannot complete this stop until all previous stops are completed.", eventId);
				return ret;
			}
		}
		
		try
		{
			Vector p = new Vector();
			p.add(attendeeId);
			p.add(stopId);
			p.addElement(attendeeRecordID);
			
			objData = FilterRequestLocal.RunFilter(FID_MC_SH_ALREADY_SCANNED, p, eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.SHQRCode", e.getMessage());
			ret.setMessage("Stop record check failed.", eventId);
			return ret;
		}
		
		filterResult = FilterRequestLocal.GetReturnValue(objData);
		// A non-empty result means this attendee already scanned this stop. The stop's message is
		// returned without inserting again, so repeated scans do not add duplicate rows.
		if (filterResult.compareTo("") != 0)
		{
			// already exists
			ret.setMessage(returnMessage, eventId);
			return ret;
		}
		
		// need to scan
		
		int attId = Integer.parseInt(attendeeId);
		int stpId = Integer.parseInt(stopId);
		Vector p = new Vector();
		try
		{
			// A fresh numeric record id goes first, and the timestamp is formatted in UTC with
			// millisecond precision, as yyyy-MM-dd HH:mm:ss.SSS.
			p.add(Integer.toString(Utilities.getNumericId(eventId)));
			p.add(Integer.toString(attId));
			p.add(Integer.toString(stpId));
			p.add(attendeeRecordID);
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			p.add(sdf.format(cal.getTime()));
			FilterRequestLocal.RunFilter(FID_MCLIENT_INSERT_HUNT_FINALIST, p, eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.SHQRCode", e.getMessage());
			ret.setMessage("Stop scan failed.", eventId);
			return ret;
		}
		
		// Data holds the result of the already-scanned check, because the insert's own result is
		// not captured.
		ret.Data = objData;
		ret.setMessage(returnMessage, eventId);
		return ret;
	}
	
	/**
	 * Callers compare checkForTicketedSession's return value against these ordinals: Failed is 0,
	 * Allowed is 1 and notApplicable is 2.
	 */
	static private enum TrackValidation
	{
		Failed, 
		Allowed,
		notApplicable
	};
	
	/**
	 * Captures a lead by registration id into the local store. It checks the attendee, checks the
	 * lead and the ticket, inserts the lead or refreshes its ticket flag, tags the origin, stores
	 * the lead id as current, and encodes attendee and batch-mode state in EventData.
	 */
	DAOOpResult EOCLead(ErrorObject err)
	{
		String filterResult = "";
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		int attendeeExists = 0;
		int leadExists = 0;
		
		if (IsLookupdataValid() == false)
		{
			ret.setMessage("Please enter a valid Registration ID.", eventId);
			return ret;
		}
		
		DAOInstanceData objData = (DAOInstanceData) pmList[0];
		
		String leadRegistrationId = "";
		String leadCompany = "";
		String leadName = "";
		String leadTitle = "";
		String leadEmail = "";
		String leadPhone = "";
		String leadNotes = "";
		
		// Maps the known lead property ids onto local fields; unmatched properties are ignored,
		// and fields that are absent stay "".
		for(int i = 0; i < objData.DataList.size(); i++)
		{
			DAOPropertyData pdata = (DAOPropertyData) objData.DataList.elementAt(i);
			
			if (1200007315 == pdata.Id)
				leadRegistrationId = pdata.Value;
			else if (1200007309 == pdata.Id)
				leadName = pdata.Value;
			else if (1200007310 == pdata.Id)
				leadTitle = pdata.Value;
			else if (1200007313 == pdata.Id)
				leadEmail = pdata.Value;
			else if (1200007311 == pdata.Id)
				leadCompany = pdata.Value;
			else if (1200007320 == pdata.Id)
				leadPhone = pdata.Value;
			else if (1200007312 == pdata.Id)
				leadNotes = pdata.Value;
		}

		if (leadRegistrationId == null || leadRegistrationId.length() == 0)
		{
			ret.setMessage("Please enter a valid Registration ID.", eventId);
			return ret;
		}
		
		try
		{
			objData = FilterRequestLocal.RunFilter(FID_ATTENDEE_EXISTS, objData, eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
			ret.setMessage("Attendee record check failed.", eventId);
			return ret;
		}
		
		filterResult = FilterRequestLocal.GetReturnValue(objData);
		String attendeeRecordID;			

		// A lead can be captured for someone with no attendee record. attendeeRecordID then
		// becomes "0" and EventData later reports a non-attendee.
		if (filterResult.compareTo("") == 0)
		{
			attendeeRecordID = "0";	
			attendeeExists = 0;		
		}
		else
		{
			attendeeRecordID = filterResult;
			attendeeExists = 1;
		}
		
		String hasTicket = "";
		String leadCaptureSessionID;
		String leadCaptureTrackID;
		
		// check ticket
		int ticketFlag = TrackValidation.notApplicable.ordinal();
		String hasTicketMsg = "";
		boolean isFirstHitCheck=false;
		int failTicket = 0;
		try
		{
			Vector objpname = new Vector();
			// The first positional parameter is left null; the registration id, session and track
			// follow in slots 2 to 4.
			objpname.add(null);
			
			// Session
			leadCaptureSessionID =  Application.getTheLM().getData(1200007203);
			// Track
			leadCaptureTrackID =  Application.getTheLM().getData(1200007207);
			
			objpname.add(leadRegistrationId);
			objpname.add(leadCaptureSessionID);
			objpname.add(leadCaptureTrackID);
			
			// The lead-exists result stays in objData through the ticket check and is read after
			// the try. The ticket check runs whether or not the lead already exists.
			objData = FilterRequestLocal.RunFilter(ActionRequestLocal.FID_MCLIENT_LEAD_EXISTS2, objpname, eventId);
	
			// validation check for ticket ********************
			ticketFlag = this.checkForTicketedSession(leadRegistrationId, leadCaptureSessionID, leadCaptureTrackID, isFirstHitCheck);
			
			if (ticketFlag == TrackValidation.Failed.ordinal())
			{
				hasTicketMsg = "Attendee does not have a valid ticket for this session.";
				hasTicket = "NO";
				failTicket = 1;
			}
			else if (ticketFlag == TrackValidation.Allowed.ordinal())
			{
				hasTicketMsg = "";
				hasTicket = "YES";
			}	

		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
			ret.setMessage("Lead record check failed.", eventId);
			return ret;
		}

		filterResult = FilterRequestLocal.GetReturnValue(objData);
		// For an existing lead, the filter's return value is that lead's record id, and it becomes
		// the current lead below.
		String exhibitorRecordID = filterResult;
		
		if (filterResult.compareTo("") == 0)
		{
			leadExists = 0;
		}
		else
		{
			leadExists = 1;
		}

		// A new lead takes three ids in order: a numeric record id, a string id that becomes the
		// lead's local id, and a second numeric id sent as the attendee id. A failure in any draw
		// aborts before the insert.
		if (leadExists == 0)
		{
			int recordId = -1;
			try
			{
				recordId = Utilities.getNumericId(eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
				ret.setMessage("Lead creation failed.", eventId);
				return ret;
			}
		
			String id = "";
			try
			{
				id = Utilities.getId(eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
				ret.setMessage("Lead creation failed.", eventId);
				return ret;
			}
			
			int numericAttendeeId = -1;
			try
			{
				numericAttendeeId = Utilities.getNumericId(eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
				ret.setMessage("Lead creation failed.", eventId);
				return ret;
			}

			Vector objpname1 = new Vector();
			objpname1.addElement(Integer.toString(recordId));
			objpname1.addElement(id);
			objpname1.addElement(Integer.toString(numericAttendeeId));
			objpname1.addElement(attendeeRecordID);
			// The registration id is re-read from the first input property, the one
			// IsLookupdataValid checked, rather than from leadRegistrationId.
			objpname1.addElement(((DAOPropertyData) ((DAOInstanceData) pmList[0]).DataList.elementAt(0)).Value); // RegID
			objpname1.addElement(leadName);
			objpname1.addElement(leadTitle);
			objpname1.addElement(leadCompany);
			objpname1.addElement(leadEmail);
			objpname1.addElement(leadPhone);
			objpname1.addElement(leadNotes);
			objpname1.addElement(leadCaptureSessionID);
			objpname1.addElement(leadCaptureTrackID);
			// The fourteenth parameter, hasTicket, is "YES", "NO" or "" according to the ticket
			// check.
			objpname1.addElement(hasTicket);
			
			try
			{
				FilterRequestLocal.RunFilter(FID_MCLIENT_INSERTLEAD3, objpname1, eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
				ret.setMessage("Lead creation failed.", eventId);
				return ret;
			}
			
			exhibitorRecordID = id;	
		}
		else
		{
			// An existing lead is updated only in session 23003, where its ticket flag is
			// refreshed; update failures are printed and otherwise ignored.
			if (leadCaptureSessionID.compareTo("23003")==0)
			{
				Vector objpname1 = new Vector();
				objpname1.add(hasTicket);
				objpname1.add(leadRegistrationId);
				objpname1.add(leadCaptureSessionID);
				objpname1.add(leadCaptureTrackID);
				
				try
				{
					FilterRequestLocal.RunFilter(FID_UPDATE_SESSION_LEAD, objpname1, eventId);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
		}

		UpdateLeadOrigin(exhibitorRecordID, "128", eventId);
		
		Application.getTheLM().setData(PROPID_LEAD_IDLOCAL, exhibitorRecordID);
		ret.Data = objData;

		// Batch mode is read after the lead is stored, so the EventData code reflects the
		// exhibitor's current setting.
		DAOInstanceData batchModeInstanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL( LEADSBATCHMODE, null, eventId ); 
		int batchMode = 0;
		if (batchModeInstanceData.RecordList != null		
				&& batchModeInstanceData.RecordList.size() > 0 ) {
			filterResult = ((DAOPropertyData)((DAOInstanceData)batchModeInstanceData.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
			batchMode = (filterResult.equalsIgnoreCase("1") ? 1 : 0);
		}

		// The code works out to attendee flag + 2 × batch flag. For example, a known attendee with
		// batch mode on gives "3", and a non-attendee with it off gives "0".
		if( attendeeExists == 0
				&& batchMode == 0)
			ret.EventData = "0";	// not an attendee and wishes not to use batch mode
		else if( attendeeExists != 0
				&& batchMode == 0)
			ret.EventData = "1";	// is an attendee and wishes not to use batch mode
		else if( attendeeExists == 0
				&& batchMode != 0)
			ret.EventData = "2";	// not an attendee but wishes to use batch mode
		else
			ret.EventData = "3";	// is an attendee and wishes to use batch mode

		//check for message to display to user

		ret.setMessage("", eventId);
				
		// Messages apply in sequence, and the ticket-failure message is set last. In session 23003
		// a repeat scan without a valid ticket therefore shows the ticket message rather than
		// "already scanned".
		if (leadCaptureSessionID.compareTo("23003")==0 && leadExists != 0)
		{
			ret.setMessage("This user has already been scanned", eventId);
		}
		
		if (leadCaptureSessionID.compareTo("23003")==0 )
		{
			if(failTicket != 0)
			{
				ret.setMessage(hasTicketMsg, eventId);
			}
		}
		
		
		return ret;
	}

	
	/**
	 * Online counterpart of EOCLead: it checks the attendee and ticket locally, then sends the
	 * lead to the server with CU_SCAN_LEAD_ONLINE and stores the server's id. No local lead row is
	 * inserted here.
	 */
	DAOOpResult EOCLeadOnline(ErrorObject err)
	{
		String filterResult = "";
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		int attendeeExists = 0;
		
		if (IsLookupdataValid() == false)
		{
			ret.setMessage("Please enter a valid Registration ID.", eventId);
			return ret;
		}
		
		DAOInstanceData objData = (DAOInstanceData) pmList[0];
		
		String leadRegistrationId = "";
		
		for(int i = 0; i < objData.DataList.size(); i++)
		{
			DAOPropertyData pdata = (DAOPropertyData) objData.DataList.elementAt(i);
			
			if (1200007315 == pdata.Id)
				leadRegistrationId = pdata.Value;
		}

		if (leadRegistrationId == null || leadRegistrationId.length() == 0)
		{
			ret.setMessage("Please enter a valid Registration ID.", eventId);
			return ret;
		}
		
		try
		{
			objData = FilterRequestLocal.RunFilter(FID_ATTENDEE_EXISTS, objData, eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
			ret.setMessage("Attendee record check failed.", eventId);
			return ret;
		}
		
		filterResult = FilterRequestLocal.GetReturnValue(objData);
		if (filterResult.compareTo("") == 0)
			attendeeExists = 0;
		else
			attendeeExists = 1;
		
		int ticketFailed = 0;
		String hasTicket = "";
		String leadCaptureSessionID = "";
		String leadCaptureTrackID = "";

		// check ticket
		try
		{
			Vector objpname = new Vector();
			objpname.add(null);
			
			// Session
			leadCaptureSessionID =  Application.getTheLM().getData(1200007203);
			// Track
			leadCaptureTrackID =  Application.getTheLM().getData(1200007207);

			// validation check for ticket ********************
			int ticketFlag = this.checkForTicketedSession(leadRegistrationId, leadCaptureSessionID, leadCaptureTrackID, false);
			
			if (ticketFlag == TrackValidation.Failed.ordinal())
			{
				hasTicket = "NO";
				ticketFailed = 1;
			}
			else
			{
				if (ticketFlag == TrackValidation.Allowed.ordinal())
				{
					hasTicket = "YES";
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
			ret.setMessage("Lead record check failed.", eventId);
			return ret;
		}

		// Three ids are drawn as in EOCLead; the string id is sent to the server as the lead's
		// local id.
		int recordId = -1;
		String id = "";
		int numericAttendeeId = -1;
		try
		{
			recordId = Utilities.getNumericId(eventId);
			id = Utilities.getId(eventId);
			numericAttendeeId = Utilities.getNumericId(eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
			ret.setMessage("Lead creation failed.", eventId);
			return ret;
		}

		int leadSFDCId = -1;
		String onlineMsg = "";
		try
		{
			// Appends session, track, local id, ticket flag and origin "128" to the caller's own
			// instance. Running the same input twice therefore appends these properties twice.
			DAOInstanceData objData1 = (DAOInstanceData)pmList[0];
			objData1.DataList.add(new DAOPropertyData(1200007203, null, leadCaptureSessionID));
			objData1.DataList.add(new DAOPropertyData(1200007207, null, leadCaptureTrackID));
			objData1.DataList.add(new DAOPropertyData(PROPID_LEAD_IDLOCAL, null, id));
			objData1.DataList.add(new DAOPropertyData(PROPID_LEAD_HAS_TICKET, null, hasTicket));
			objData1.DataList.add(new DAOPropertyData(PROPID_LEAD_ORIGIN1, null, "128"));
			Response r = CommMgr.executeSynchronous(true, new Cookie("CU_SCAN_LEAD_ONLINE", eventId, Application.getUserId(eventId)), 
					"CU_SCAN_LEAD_ONLINE", new Object[]{objData1});
			
			ErrorObject errObj = r.getError();
			onlineMsg = errObj.getErrorMsg();
			
			// The server returns the lead id in the result's ID. -1 means the scan was refused:
			// the session/track load flag is cleared and the server's message is returned without
			// storing an id.
			leadSFDCId = ((DAOOpResult)r._Ret).ID;
			
			if(leadSFDCId == -1)
			{
				Application.setFlagForSessionTrackLoad(false);
				ret.setMessage(onlineMsg, eventId);
				return ret;
			}
			else if(errObj.getErrorCode() == 0)
				ret.setMessage(onlineMsg, eventId);
			else
			if(onlineMsg != null && onlineMsg.length() > 0)
				ret.setMessage(onlineMsg, eventId);
			else
				ret.setMessage("Operation could not be completed.", eventId);
		}
		catch(Exception e)
		{
			ret.setMessage("Operation failed", eventId);
			return ret;
		}
		
		Application.getTheLM().setData(PROPID_LEAD_ID, Integer.toString(leadSFDCId));
		
		DAOInstanceData batchModeInstanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL( LEADSBATCHMODE, null, eventId ); 
		int batchMode = 0;
		if (batchModeInstanceData.RecordList != null		
				&& batchModeInstanceData.RecordList.size() > 0 ) {
			filterResult = ((DAOPropertyData)((DAOInstanceData)batchModeInstanceData.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
			batchMode = (filterResult.equalsIgnoreCase("1") ? 1 : 0);
		}

		if( attendeeExists == 0
				&& batchMode == 0)
			ret.EventData = "0";	// not an attendee and wishes not to use batch mode
		else if( attendeeExists != 0
				&& batchMode == 0)
			ret.EventData = "1";	// is an attendee and wishes not to use batch mode
		else if( attendeeExists == 0
				&& batchMode != 0)
			ret.EventData = "2";	// not an attendee but wishes to use batch mode
		else
			ret.EventData = "3";	// is an attendee and wishes to use batch mode

		// The server message set above is cleared here and restored only for session 23003. Other
		// sessions end with an empty message, and a ticket failure in 23003 overrides the server
		// message.
		ret.setMessage("", eventId);
		
		if (leadCaptureSessionID.compareTo("23003")==0)
		{
			ret.setMessage(onlineMsg, eventId);
		}

		if (leadCaptureSessionID.compareTo("23003")==0 && ticketFailed != 0)
		{
			ret.setMessage("Attendee does not have a valid ticket for this session.", eventId);
		}
		
		return ret;
	}
	
	
	/**
	 * Forwards pmList[0] unchanged to CU_SAVE_LEADS_NOTES_ONLINE. The server's message is shown
	 * only when its error code is 0; any other code gives a generic message and an exception gives
	 * "Operation failed".
	 */
	DAOOpResult EOCLeadNoteOnline(ErrorObject err)
	{
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		try
		{
			DAOInstanceData pmlist = (DAOInstanceData)pmList[0];
			Cookie cookie = new Cookie("CU_SAVE_LEADS_NOTES_ONLINE", eventId, Application.getUserId(eventId));
			Response r = CommMgr.executeSynchronous(true, cookie, "CU_SAVE_LEADS_NOTES_ONLINE", 
											  new Object[]{pmlist});
			
			ErrorObject errObj = r.getError();
			String msg = errObj.getErrorMsg();
			if(errObj.getErrorCode() == 0)
				ret.setMessage(msg, eventId);
			else
				ret.setMessage("Operation could not be completed.", eventId);
		}
		catch(Exception e)
		{
			ret.setMessage("Operation failed", eventId);
		}
		return ret;
	}
	
	
	/**
	 * Ticket validation applies only when the session is 23003; every other session returns
	 * notApplicable at once. prmSession must be numeric. The ticket row's columns 0 to 2 hold the
	 * sessions list, the tracks list and a booth id.
	 */
	int checkForTicketedSession(String prmRegID, String prmSession, String prmTrack, boolean checkAgain) {
		
		if (Integer.parseInt(prmSession) != 23003)
			return TrackValidation.notApplicable.ordinal();

		Vector p1 = new Vector();
		p1.add(prmTrack);
		p1.add(prmRegID);
		
		try {
			DAOInstanceData filterResultData = FilterRequestLocal.RunFilter(FID_MC_LOOK_FOR_TICKET_SESSION, p1,
					eventId);
			String ticketBooth = "";
			String ticketSessions = ",";
			String ticketTracks = ",";
			
			if (filterResultData != null && filterResultData.RecordList != null && filterResultData.RecordList.size() > 0) {
				DAOInstanceData pd = (DAOInstanceData) filterResultData.RecordList.elementAt(0);
				if (pd != null && pd.DataList != null && pd.DataList.size() > 0) {
					
					// Spaces are stripped and the lists are wrapped in commas so that matching is
					// by whole list. For example, tracks "4, 7" become ",4,7," and sessions "7"
					// become ",7,", which is contained, so the result is Allowed.
					ticketTracks = "," + 
							((DAOPropertyData) pd.DataList.elementAt(1)).Value.replace( " ", "" ) + ",";
					
					ticketSessions = "," + 
							((DAOPropertyData) pd.DataList.elementAt(0)).Value.replace( " ", "" ) + ",";
					
					ticketBooth = ((DAOPropertyData) pd.DataList.elementAt(2)).Value;
				}
				// On the retry pass, the progress indicator shown before the re-sync is stopped
				// once the row has been read.
				if (checkAgain) {
					ADDScreenActivity.stopProgress();
				}
			}
			
			if(ticketTracks != null)
			{
				// A tracks value of exactly "NO" marks the attendee as not subject to ticket
				// rules.
				if(ticketTracks.equals(",NO,")){
					ADDScreenActivity.stopProgress();
					return TrackValidation.notApplicable.ordinal();
				}
			}
					
			// With no row found, both lists stay "," and ",".contains(",") is true, so a missing
			// ticket record yields Allowed.
			if (ticketTracks.contains(ticketSessions)) {
				ADDScreenActivity.stopProgress();
				return TrackValidation.Allowed.ordinal();
			} else {

				// The first miss retries once: it shows progress on the main thread, re-syncs
				// object 23001 for the booth id, clears the session/track load flag and recurses
				// with checkAgain true. A second miss returns Failed, so the recursion is at most
				// one level deep.
				if (checkAgain == false){
					ADDApp.getMainHandler().post(new Runnable()
					{
						public void run()
						{
							try
							{
								ADDScreenActivity.showProgress("Loading...");
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					});
					// refresh the booth data and check once more
					Application.getTheVM().syncObjectWithId( 23001,
							Integer.parseInt( ticketBooth ), eventId );
					Application.setFlagForSessionTrackLoad(false);
					return checkForTicketedSession(prmRegID, prmSession,
							prmTrack, true);
				}
				else
					return TrackValidation.Failed.ordinal();
			}


		} catch (Exception e) {
			// Any exception, including a non-numeric or empty booth id at the re-sync, is treated
			// as Failed.
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
			return TrackValidation.Failed.ordinal();
		}
	}

	
	/**
	 * Saves an attendee's icon locally. It takes the first property with PROPID_ATTENDEE_ICON, or
	 * "" when there is none, and sends it with the instance id. Filter failures are only printed,
	 * the message is always "", and Error is never copied from err.
	 */
	DAOOpResult updateAttendee(ErrorObject err) {
		DAOOpResult ret = new DAOOpResult();
		
		DAOInstanceData instData = (DAOInstanceData) pmList[0];
		int attendeeID = instData.InstanceId;
		
		String iconBase64 = "";
		for (int i = 0; i < instData.DataList.size(); i++) {
			DAOPropertyData pd2 = (DAOPropertyData) instData.DataList
					.elementAt(i);
			if (pd2.Id == PROPID_ATTENDEE_ICON) {
				iconBase64 = pd2.Value;
				break;
			}
		}

		Vector p = new Vector();
		p.addElement(Integer.toString(attendeeID));
		p.addElement(iconBase64);
		try {
			FilterRequestLocal.RunFilter(
					FID_UPDATE_ATTENDEE_LOCAL, p, eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ret.setMessage("", eventId);
		
		return ret;
	}

	
	
	static int FID_ATTENDEE_DETAILS_FOR_LOOK_UP = 12000902;
	/**
	 * Looks up an attendee id with a single null parameter, using "-1" when the lookup fails. It
	 * then creates a partial lead with "10062" as the session and that attendee id in the track
	 * slot.
	 */
	DAOOpResult trackLeadFromName(ErrorObject err)
	{
		String attendeeid = "-1";
		
		try
		{
			Vector p = new Vector();
			p.add(null);
			DAOInstanceData fr = FilterRequestLocal.RunFilter(FID_ATTENDEE_DETAILS_FOR_LOOK_UP, p, eventId);
			attendeeid = FilterRequestLocal.GetReturnValue(fr);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e.getMessage());
			attendeeid = "-1";
		}

		
		return trackLeadFromNameImpl(err, "10062", attendeeid);
	}
	
	/**
	 * Creates a partial lead for the session and track currently held in the layout manager data.
	 */
	DAOOpResult trackLeadFromName2(ErrorObject err)
	{
		return trackLeadFromNameImpl(err, Application.getTheLM().getData(1200007203), Application.getTheLM().getData(1200007207));
	}
	
	/**
	 * Inserts a partial lead with no attendee link ("0"), the placeholder registration id
	 * "<unknown>" and blank contact fields. Unlike INSERTLEAD3, it sends 13 parameters, with no
	 * ticket flag. The new local id becomes the current lead, and EventData "0" reports a
	 * non-attendee.
	 */
	DAOOpResult trackLeadFromNameImpl(ErrorObject err, String leadCaptureSessionID, String leadCaptureTrackID)
	{
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		DAOInstanceData objData = (DAOInstanceData) pmList[0];
		
		// create a new lead
		int recordId = -1;
		try
		{
			recordId = Utilities.getNumericId(eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.trackLeadFromName", e.getMessage());
			ret.setMessage("Lead creation failed.", eventId);
			return ret;
		}
	
		String id = "";
		try
		{
			id = Utilities.getId(eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.trackLeadFromName", e.getMessage());
			ret.setMessage("Lead creation failed.", eventId);
			return ret;
		}
		
		int numericAttendeeId = -1;
		try
		{
			numericAttendeeId = Utilities.getNumericId(eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.trackLeadFromName", e.getMessage());
			ret.setMessage("Lead creation failed.", eventId);
			return ret;
		}

		Vector objpname1 = new Vector();
		objpname1.addElement(Integer.toString(recordId));
		objpname1.addElement(id);
		objpname1.addElement(Integer.toString(numericAttendeeId));
		objpname1.addElement("0");
		objpname1.addElement("<unknown>"); // RegID
		objpname1.addElement("");
		objpname1.addElement("");
		objpname1.addElement("");
		objpname1.addElement("");
		objpname1.addElement("");
		objpname1.addElement("");
		objpname1.addElement(leadCaptureSessionID);
		objpname1.addElement(leadCaptureTrackID);
		
		try
		{
			FilterRequestLocal.RunFilter(FID_MCLIENT_INSERTLEADPARTIAL2, objpname1, eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.trackLeadFromName", e.getMessage());
			ret.setMessage("Lead creation failed.", eventId);
			return ret;
		}
		
		UpdateLeadOrigin(id, "512", eventId);
		
		Application.getTheLM().setData(PROPID_LEAD_IDLOCAL, id);
		ret.Data = null;

		ret.EventData = "0";
	
		ret.setMessage("", eventId);
		return ret;
	}

	
	/**
	 * Captures a lead from an attendee record rather than a typed id. It reads the attendee id
	 * from property 2300001 and the registration id from 2300375, checks for an existing lead when
	 * a registration id is present, validates the ticket, then inserts or refreshes the lead and
	 * tags it with origin "256".
	 */
	DAOOpResult trackLeadFromAttendee(ErrorObject err)
	{
		String filterResult = "";
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		DAOInstanceData objData = (DAOInstanceData) pmList[0];
		DAOInstanceData leadData = null;
		
		String attendeeid = "0";
		String leadRegId = "";
		
		for(int i = 0; i < objData.DataList.size(); i++)
		{
			DAOPropertyData pdata = (DAOPropertyData) objData.DataList.elementAt(i);
			
			if (2300001 == pdata.Id)
				attendeeid = pdata.Value;
			else
			if (2300375 == pdata.Id)
				leadRegId = pdata.Value;
		}

		// attendeeid starts as "0", so input without property 2300001 is rejected here; a
		// non-numeric value throws.
		if (Integer.parseInt(attendeeid) <= 0 )
		{
			ret.setMessage("Invalid Attendee.", eventId);
			return ret;
		}

		String leadExists = "";
		String leadRecordID;
		String hasTicket = "";
		int ticketFlag = TrackValidation.notApplicable.ordinal();
		String ticketMsg = "";
		boolean isFirstHitCheck=false;
		int failTicket = 0;
		
		String leadCaptureSessionID = Application.getTheLM().getData(1200007203);
		String leadCaptureTrackID = Application.getTheLM().getData(1200007207);
		
		// Without a registration id, no lookup runs: the lead counts as new and uses the
		// "<unknown>" placeholder, and the ticket check runs with that placeholder.
		if (leadRegId.length() > 0)
		{
		
			try
			{
				Vector objpname = new Vector();
				objpname.add(null);
				objpname.add(leadRegId);
				objpname.add(leadCaptureSessionID);
				objpname.add(leadCaptureTrackID);
				leadData = FilterRequestLocal.RunFilter(FID_MCLIENT_LEAD_EXISTS2, objpname, eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e.getMessage());
				ret.setMessage("Lead record check failed.", eventId);
				return ret;
			}
			
			filterResult = FilterRequestLocal.GetReturnValue(leadData);
			leadRecordID = filterResult;
			
			if (filterResult.compareTo("") == 0)
			{
				leadExists = "0";
			}
			else
			{
				leadExists = "1";
			}
		}
		else
		{
			leadRegId = "<unknown>";
			leadExists = "0";
			leadRecordID = "";
		}

		// validation check for ticket ********************
		ticketFlag = this.checkForTicketedSession(leadRegId, leadCaptureSessionID, leadCaptureTrackID, isFirstHitCheck);
		
		if (ticketFlag == TrackValidation.Failed.ordinal())
		{
			ticketMsg = "Attendee does not have a valid ticket for this session.";
			hasTicket = "NO";
			failTicket=1;
		
		}
		else
		{
			if (ticketFlag == TrackValidation.Allowed.ordinal())
			{
				hasTicket = "YES";
				failTicket=0;
			}
		}

		
		
		if (leadExists == "0")
		{
			int recordId = -1;
			try
			{
				recordId = Utilities.getNumericId(eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e.getMessage());
				ret.setMessage("Lead creation failed.", eventId);
				return ret;
			}
		
			String id = "";
			try
			{
				id = Utilities.getId(eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e.getMessage());
				ret.setMessage("Lead creation failed.", eventId);
				return ret;
			}
			
			int numericAttendeeId = -1;
			try
			{
				numericAttendeeId = Utilities.getNumericId(eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e.getMessage());
				ret.setMessage("Lead creation failed.", eventId);
				return ret;
			}

			// Same 14-parameter insert as EOCLead, but linked to the real attendee id, with
			// contact fields left blank.
			Vector objpname1 = new Vector();
			objpname1.addElement(Integer.toString(recordId));
			objpname1.addElement(id);
			objpname1.addElement(Integer.toString(numericAttendeeId));
			objpname1.addElement(attendeeid);
			objpname1.addElement(leadRegId); // RegID
			objpname1.addElement("");
			objpname1.addElement("");
			objpname1.addElement("");
			objpname1.addElement("");
			objpname1.addElement("");
			objpname1.addElement("");
			objpname1.addElement(leadCaptureSessionID);
			objpname1.addElement(leadCaptureTrackID);
			objpname1.addElement(hasTicket);
			try
			{
				FilterRequestLocal.RunFilter(FID_MCLIENT_INSERTLEAD3, objpname1, eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e.getMessage());
				ret.setMessage("Lead creation failed.", eventId);
				return ret;
			}
			
			leadRecordID = id;
		}
		else
		{
			if (leadCaptureSessionID.compareTo("23003")==0)
			{
				Vector objpname1 = new Vector();
				objpname1.add(hasTicket);
				objpname1.add(leadRegId);
				objpname1.add(leadCaptureSessionID);
				objpname1.add(leadCaptureTrackID);
				
				try
				{
					FilterRequestLocal.RunFilter(FID_UPDATE_SESSION_LEAD, objpname1, eventId);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
		}		
		
		UpdateLeadOrigin(leadRecordID, "256", eventId);
		
		Application.getTheLM().setData(PROPID_LEAD_IDLOCAL, leadRecordID);
		// Data holds the lead-exists result, or null when no registration id was given. EventData
		// "1" always reports an attendee.
		ret.Data = leadData;

		ret.EventData = "1";
		ret.setMessage("", eventId);
		
		if (leadCaptureSessionID.compareTo("23003")==0 && failTicket != 0)
		{
			ret.setMessage(ticketMsg, eventId);
		}

		return ret;
	}

	
	/**
	 * Online counterpart of trackLeadFromAttendee. After the same attendee and ticket checks, the
	 * lead is sent with CU_SCAN_LEAD_ONLINE and the server's id is stored under PROPID_LEAD_ID.
	 */
	DAOOpResult trackLeadFromAttendeeOnline(ErrorObject err)
	{
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		DAOInstanceData objData = (DAOInstanceData) pmList[0];
		
		String attendeeid = "0";
		String leadRegId = "";
		
		for(int i = 0; i < objData.DataList.size(); i++)
		{
			DAOPropertyData pdata = (DAOPropertyData) objData.DataList.elementAt(i);
			
			if (2300001 == pdata.Id)
				attendeeid = pdata.Value;
			else
			if (2300375 == pdata.Id)
				leadRegId = pdata.Value;
		}

		if (Integer.parseInt(attendeeid) <= 0)
		{
			ret.setMessage("Invalid Attendee.", eventId);
			return ret;
		}

		int ticketFlag = 0;
		int ticketFailed = 0;
		String hasTicket = "";
		String leadCaptureSessionID = Application.getTheLM().getData(1200007203);
		String leadCaptureTrackID = Application.getTheLM().getData(1200007207);
		
		if (leadRegId.length() < 1)
			leadRegId = "<unknown>";	
		
		

		// validation check for ticket ********************
		ticketFlag = this.checkForTicketedSession(leadRegId, leadCaptureSessionID, leadCaptureTrackID, false);
		
		if (ticketFlag == TrackValidation.Failed.ordinal())
		{
			hasTicket = "NO";
			ticketFailed = 1;
		}
		else
		{
			if (ticketFlag == TrackValidation.Allowed.ordinal())
			{
				hasTicket = "YES";
			}
		}
		
		int recordId = -1;
		String id = "";
		int numericAttendeeId = -1;
		try
		{
			recordId = Utilities.getNumericId(eventId);
			id = Utilities.getId(eventId);
			numericAttendeeId = Utilities.getNumericId(eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
			ret.setMessage("Lead creation failed.", eventId);
			return ret;
		}
		
		int leadSFDCId = -1;
		String onlineMsg = "";
		try
		{
			DAOInstanceData objData1 = (DAOInstanceData)pmList[0];
			// The registration id, or "<unknown>", is appended as property 1200007315 alongside
			// the original 2300375, and the origin is "256". These appends change the caller's
			// instance.
			objData1.DataList.add(new DAOPropertyData(1200007315,null, leadRegId));// RegID
			objData1.DataList.add(new DAOPropertyData(1200007203,null, leadCaptureSessionID));
			objData1.DataList.add(new DAOPropertyData(1200007207,null, leadCaptureTrackID));
			objData1.DataList.add(new DAOPropertyData(PROPID_LEAD_IDLOCAL, null, id));
			objData1.DataList.add(new DAOPropertyData(PROPID_LEAD_HAS_TICKET, null, hasTicket));
			objData1.DataList.add(new DAOPropertyData(PROPID_LEAD_ORIGIN1, null, "256"));
			Response r = CommMgr.executeSynchronous(true, new Cookie("CU_SCAN_LEAD_ONLINE", eventId, Application.getUserId(eventId)), 
					"CU_SCAN_LEAD_ONLINE", new Object[]{objData1});
			
			ErrorObject errObj = r.getError();
			onlineMsg = errObj.getErrorMsg();
			
			leadSFDCId = ((DAOOpResult)r._Ret).ID;
			
			if(leadSFDCId == -1)
			{
				Application.setFlagForSessionTrackLoad(false);
				ret.setMessage(onlineMsg, eventId);
				return ret;
			}
			else if(errObj.getErrorCode() == 0)
				ret.setMessage(onlineMsg, eventId);
			else
			if(onlineMsg != null && onlineMsg.length() > 0)
				ret.setMessage(onlineMsg, eventId);
			else
				ret.setMessage("Operation could not be completed.", eventId);
		}
		catch(Exception e)
		{
			ret.setMessage("Operation failed", eventId);
			return ret;
		}		
		
		Application.getTheLM().setData(PROPID_LEAD_ID, Integer.toString(leadSFDCId));

		ret.EventData = "1";
	
		// As in EOCLeadOnline, the server's message is cleared here; only a ticket failure in
		// session 23003 sets a final message.
		ret.setMessage("", eventId);
		
		if (leadCaptureSessionID.compareTo("23003")==0 && ticketFailed != 0)
		{
			ret.setMessage("Attendee does not have a valid ticket for this session.", eventId);
		}
		return ret;
	}
	
	/**
	 * Adds or refreshes an agenda item on the user's schedule. The exists filter picks insert or
	 * update, the calendar entry is refreshed when sync is on, and the session's presenters are
	 * added when config "2402" is 1.
	 */
	DAOOpResult AddToSchedule(ErrorObject err)
	{
		Vector p;
		int calendarSyncEnabled = getCalendarSyncEnabled(eventId);	
		int id = -1;

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
								
		try
		{
			DAOInstanceData inData = (DAOInstanceData) pmList[0];
			id = inData.InstanceId;
			
			DAOInstanceData objData = FilterRequestLocal.RunFilter(FID_MCLIENTEXISTSINSCHEDULE, (DAOInstanceData) pmList[0], eventId);
			String filterResult = FilterRequestLocal.GetReturnValue(objData);
			p = new Vector();
			// A null, "" or "0" return means the item is not scheduled, and a new numeric record
			// id is drawn for the insert. Otherwise the returned record id is updated in place.
			if (filterResult == null || filterResult.compareTo("") == 0 || filterResult.compareTo("0") == 0)
			{
				int recordId = Utilities.getNumericId(eventId);
				p.addElement(Integer.toString(recordId));
				p.addElement(Integer.toString(inData.InstanceId));
				FilterRequestLocal.RunFilter(FID_MCLIENT_ADDTOSCHEDULELOCAL, p, eventId);
			}
			else
			{
				p.addElement(filterResult);
				FilterRequestLocal.RunFilter(FID_MCLIENTUPDATESCHEDULE, p, eventId);
			}
			
			// The entry is removed and then added with the same instance data, and only when
			// getCalendarSyncEnabled returns exactly 1.
			if( calendarSyncEnabled == 1 ) {			
				DAOInstanceData inDataCal = (DAOInstanceData) pmList[0];		
	    		ADDEventManager.RemoveFromGoogleCalendar( 23003, inDataCal, eventId );		
				ADDEventManager.AddToGoogleCalendar( 23003, (DAOInstanceData) pmList[0], eventId );	
			}

			int presenterSync = 0;
			try {
				// A missing or non-numeric "2402" value throws NumberFormatException, because
				// Integer.parseInt also throws it for null, and is treated as 0.
				presenterSync = Integer.parseInt( StoreMgr.getGlobalConfig( Application.getMasterEventId() ).GetValue( "2402" ));
			} catch( NumberFormatException e ) {
				e.printStackTrace();
				presenterSync = 0;
			}
			if( presenterSync == 1 ) {
				//iterate over the presenters and add them
				{
					Vector p1 = new Vector();
					p1.addElement( Integer.toString( id ));
					inData = FilterRequestLocal.RunFilter(FID_MC_GET_PRESENTERS_IN_SESSION, p1, eventId );
					if( inData != null 
							&& inData.RecordList != null )
					{
						for( int i = 0; i < inData.RecordList.size(); i++ ) {
							// Presenters are added with calSync false, so they get schedule rows
							// but no calendar entries of their own. One failure aborts the rest
							// through the outer catch.
							AddPresenterToSchedule( Integer.parseInt(((DAOPropertyData)((DAOInstanceData)inData.RecordList.elementAt( i )).DataList.elementAt(0)).Value), false, eventId );
						}
					}
				}				
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddToSched", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		// Poll and session targets are resolved only after a successful add; the error path
		// returns before reaching them.
		Application.ResolvePollWithTarget(eventId);
		Application.ResolveSessionWithTarget(eventId);
		
		ret.setMessage("Event added to your schedule.", eventId);
		
		int currentLayoutId = Application.getTheLM().getActiveLayout().getId();
		                    
		// Layout 12003354 is the one shouldShowSessions loads, so no prompt is raised while it is
		// already active.
		if( currentLayoutId != 12003354 )
			shouldShowSessions( id );

		return ret;
	}
		
	
	/**
	 * Enqueues a confirmation dialog and returns true immediately, before the user answers. In the
	 * callback, answer 1 just closes the dialog and answer 0 loads layout 12003354 with three
	 * contexts built from agendaId. Any exception while setting this up is ignored.
	 */
	private Boolean shouldShowSessions( final int agendaId )
	{
		try
		{
			final IDevContainer container = Application.getTheLM().getActiveLayout().getContainer();
			final IDevConfirmation dconf = Application.getTheApp().GetDeviceFactory().GetConfirmation();
			
			Application.getTheApp().Enqueue(new Runnable() { 
			    public void run() { 
					dconf.show( "Would like to see more sessions similar to this?", 8, 
							  new ICallBack()
							  {
								public void Call(CallContext cc, Object userdata)
								{
									Integer res = (Integer)userdata;
										
									//Close Dialog Layout
									container.endDialog(4);
								
									if(1 == res.intValue())
										return;
									
									if( res.intValue() == 0 ) {
										// Load the sessions with appropriate context
										
										// 1 - current agenda
										// filterId = 2301101 op = Equals value = id
										// 2 - root
										// filterId = 2301102 op = Equals value = 'Sessions'
										
										Vector cs = new Vector();
										Object o = null;
										// The three contexts carry the agenda id with no filter,
										// the agenda id for filter 2301101, and the literal
										// "Sessions" for filter 2301102, all targeting layout
										// 12003354.
										o = PubSubManager.createLayoutContext(1, -1, Integer.toString( agendaId ), -1, Integer.toString(12003354), -1);
										cs.add( o );
										o = PubSubManager.createLayoutContext( 1, 2301101, Integer.toString( agendaId ), 2301101, Integer.toString( 12003354 ), -1 );
										cs.add( o );
										o = PubSubManager.createLayoutContext( 1, 2301102, "Sessions", 2301102, Integer.toString( 12003354 ), -1 );
										cs.add( o );
										LayoutManager lm = Application.getTheLM();
										try
										{
											lm.Load(12003354, cs, eventId);
										}
										catch(RenvoliaException e)
										{
											e.printStackTrace();
										}
										
									}								
								}
							 }, 
							 container);      
			    } 
			});
		}
		catch(Exception e)
		{
			// ignore
		}
		return true;
	}


	
	/**
	 * Removes the item locally, then removes its calendar entry. Unlike AddToSchedule, the removal
	 * is not gated by getCalendarSyncEnabled. Presenters are removed when config "2402" is 1.
	 */
	DAOOpResult RemoveFromSchedule(ErrorObject err)
	{
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		try
		{
			DAOInstanceData objData = FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVEFROMSCHEDULELOCAL, (DAOInstanceData) pmList[0], eventId);
			FilterRequestLocal.GetReturnValue(objData);
			DAOInstanceData inData = (DAOInstanceData) pmList[0];
			
			ADDEventManager.RemoveFromGoogleCalendar( 23003, (DAOInstanceData) pmList[0], eventId );	
			
			int presenterSync = 0;
			
			try {
				presenterSync = Integer.parseInt( StoreMgr.getGlobalConfig( Application.getMasterEventId() ).GetValue( "2402" ));
			} catch( NumberFormatException e ) {
				e.printStackTrace();
				presenterSync = 0;
			}
			if( presenterSync == 1 ) {
				//iterate over the presenters and remove them
				{
					Vector p1 = new Vector();
					// The instance id is read before inData is reassigned to the presenter list.
					p1.addElement( Integer.toString( inData.InstanceId ));
					inData = FilterRequestLocal.RunFilter(FID_MC_GET_PRESENTERS_IN_SESSION, p1, eventId );
					if( inData != null 
							&& inData.RecordList != null )
					{
						for( int i = 0; i < inData.RecordList.size(); i++ ) {
							RemovePresenterFromSchedule( Integer.parseInt(((DAOPropertyData)((DAOInstanceData)inData.RecordList.elementAt( i )).DataList.elementAt(0)).Value), false, eventId );
						}
					}
				}				
			}
						
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("RemoveFromSched", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		Application.ResolvePollWithTarget(eventId);
		Application.ResolveSessionWithTarget(eventId);
		
		ret.setMessage("Event removed from your schedule.", eventId);
		return ret;

	}
	
	/**
	 * Adds a to-do only when the exists filter finds none; an existing to-do is left unchanged,
	 * and the same success message is still returned.
	 */
	DAOOpResult AddToDoToSchedule(ErrorObject err)
	{
		int recordId;
		Vector p;
		
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		try
		{
			DAOInstanceData objData = FilterRequestLocal.RunFilter(FID_MCLIENTEXISTSINSCHEDULE1, (DAOInstanceData) pmList[0], eventId);
			String filterResult = FilterRequestLocal.GetReturnValue(objData);	
			p = new Vector();
			if (filterResult == null || filterResult.compareTo("") == 0 || filterResult.compareTo("0") == 0)
			{
				// The numeric record id fills the first two parameters, followed by a fresh string
				// id, the title from input index 0 and the due date from index 1.
				recordId = Utilities.getNumericId(eventId);
				p.addElement(Integer.toString(recordId));
				p.addElement(Integer.toString(recordId));
				p.addElement(Utilities.getId(eventId));
				DAOInstanceData inData = (DAOInstanceData) pmList[0];
				// 0 - Title
				// 1 - DueDate
				String title = ((DAOPropertyData)inData.DataList.elementAt(0)).Value;
				String dueDate = ((DAOPropertyData)inData.DataList.elementAt(1)).Value;
				p.addElement(title);
				p.addElement(dueDate);
				FilterRequestLocal.RunFilter(FID_MCLIENT_ADDTODOTOSCHEDULE, p, eventId);
			}		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddToSched", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		// The message keeps its angle-bracket tokens exactly as written here.
		ret.setMessage("Item added to your <STRID_OBJ_TODO_NAME>.", eventId);
		return ret;
	}


	DAOOpResult RemoveToDoFromSchedule(ErrorObject err)
	{
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		try
		{

			DAOInstanceData objData =  FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVETODOFROMSCHEDULE, (DAOInstanceData) pmList[0], eventId);
			FilterRequestLocal.GetReturnValue(objData);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("RemoveFromSched", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		ret.setMessage("Item removed from your <STRID_OBJ_TODO_NAME>.", eventId);
		return ret;

	}


	
	/**
	 * Same exists, then insert-or-update, pattern as AddToSchedule, for an exhibitor and without
	 * calendar or presenter handling.
	 */
	DAOOpResult AddExhibitorToSchedule(ErrorObject err)
	{
		Vector p;

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		try
		{
			
			DAOInstanceData objData = FilterRequestLocal.RunFilter(FID_MCLIENT_EXHIBITOREXISTSINSCHEDULE, (DAOInstanceData) pmList[0], eventId);
			String filterResult = FilterRequestLocal.GetReturnValue(objData);
			
			p = new Vector();
			if (filterResult == null || filterResult.compareTo("") == 0 || filterResult.compareTo("0") == 0)
			{
				int recordId = Utilities.getNumericId(eventId);
				p.addElement(Integer.toString(recordId));
				p.addElement(Integer.toString(((DAOInstanceData)pmList[0]).InstanceId));
				FilterRequestLocal.RunFilter(FID_MCLIENT_ADDEXHIBITORSCHEDULELOCAL, p, eventId);
			}
			else
			{
				p.addElement(filterResult);
				FilterRequestLocal.RunFilter(FID_MCLIENT_UPDATEEXHIBITORSCHEDULE, p, eventId);
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddExhibitorToSchedule", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		ret.setMessage("<STRID_OBJ_EXHIBITOR_NAME> added to your <STRID_OBJ_TODO_NAME>.", eventId);
		return ret;
	}


	
	
	DAOOpResult RemoveExhibitorFromSchedule(ErrorObject err)
	{

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		try
		{
			DAOInstanceData objdata =  FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVEEXHIBITORFROMSCHEDULELOCAL, (DAOInstanceData) pmList[0], eventId);
			FilterRequestLocal.GetReturnValue(objdata);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("RemoveExhibitorFromSchedule", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		ret.setMessage("<STRID_OBJ_EXHIBITOR_NAME> removed from your <STRID_OBJ_TODO_NAME>.", eventId);
		return ret;
	}

	
	/**
	 * Notes are taken positionally from input index 2 and saved against the instance id; input
	 * with fewer than three properties throws and reports an error.
	 */
	DAOOpResult SaveMyScheduleNotes(ErrorObject err)
	{

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		String notes = "";
		

		try
		{
			Vector p = new Vector();
			DAOInstanceData inData = (DAOInstanceData) pmList[0];
			DAOPropertyData pdatanotes = (DAOPropertyData) inData.DataList.elementAt(2);
			
			p.addElement(Integer.toString(inData.InstanceId));
			notes = pdatanotes.Value;
			p.addElement(notes);

			FilterRequestLocal.RunFilter(FID_UPDATE_MY_SCHEDULE_NOTES, p, eventId);

		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("SaveMyScheduleNotes", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		ret.setMessage("Saved Successfully.", eventId);
		return ret;
	}
	
	/**
	 * Same as SaveMyScheduleNotes, but the notes sit at input index 3 and go through the paper
	 * notes filter.
	 */
	DAOOpResult SaveMyPaperNotes(ErrorObject err)
	{

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		String notes = "";
		

		try
		{
			Vector p = new Vector();
			DAOInstanceData inData = (DAOInstanceData) pmList[0];
			DAOPropertyData pdatanotes = (DAOPropertyData) inData.DataList.elementAt(3);
			
			p.addElement(Integer.toString(inData.InstanceId));
			notes = pdatanotes.Value;
			p.addElement(notes);

			FilterRequestLocal.RunFilter(FID_MC_SAVE_NOTES_FOR_PAPER, p, eventId);

		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("SaveMyScheduleNotes", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		ret.setMessage("Saved Successfully.", eventId);
		return ret;

		
	}

	
	/**
	 * Reads notes, sub-type and item id from input indexes 2, 3 and 4, and sends them in the order
	 * sub-type, item id, notes.
	 */
	DAOOpResult SaveNotes(ErrorObject err)
	{

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		try
		{
			Vector p = new Vector();
			DAOInstanceData data = (DAOInstanceData) pmList[0];
			DAOPropertyData pdatanotes = (DAOPropertyData) data.DataList.elementAt(2);
			DAOPropertyData pdatatype = (DAOPropertyData) data.DataList.elementAt(3);
			DAOPropertyData pdataid = (DAOPropertyData) data.DataList.elementAt(4);

			String notes = pdatanotes.Value;
			String subType = pdatatype.Value;			
			String itemEventId = pdataid.Value;
			
			p.addElement(subType);
			p.addElement(itemEventId);
			p.addElement(notes);

			FilterRequestLocal.RunFilter(FID_UPDATE_NOTES_FAVORITES, p, eventId);

		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("SaveNotes", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		ret.setMessage("Saved Successfully.", eventId);
		return ret;
	}
	
	//Save Crowd Sourced Items
	DAOOpResult SaveNewItem(ErrorObject err)
	{

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		try
		{
			Vector p = new Vector();
			DAOInstanceData data = (DAOInstanceData) pmList[0];
			DAOPropertyData pdataid = (DAOPropertyData) data.DataList.elementAt(0);
			DAOPropertyData pdatatype = (DAOPropertyData) data.DataList.elementAt(1);			
			DAOPropertyData pdatanotes = (DAOPropertyData) data.DataList.elementAt(2);

			String itemEventId = pdataid.Value;
			String subType = pdatatype.Value;			
			String notes = pdatanotes.Value;
			
			p.addElement(itemEventId);
			p.addElement(subType);
			p.addElement(notes);

			FilterRequestLocal.RunFilter(FID_UPDATE_MY_NEW_ITEM, p, eventId);

		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("savenewitem", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		ret.setMessage("Saved Successfully.", eventId);
		return ret;
	}

	

	
	/**
	 * Calls IUDPresenterToFav with action "0" and sets the favourite message only when that call
	 * set no message. For example, with a notes property the user sees "Notes saved
	 * successfully."; without one, "Presenter added to your favorites."
	 */
	DAOOpResult AddPresenterToFav(ErrorObject err)
	{

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		try
		{

			ret = IUDPresenterToFav(err, "0");
			if(ret.getMessage() == null)
			{
				ret.Error = err._ErrorCode;
				ret.setMessage("Presenter added to your favorites.", eventId);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddPresenterToFav", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		return ret;

	}


	/**
	 * Action "1" is sent and IUDPresenterToFav's result is discarded, so the removal message
	 * always shows, even when notes were present.
	 */
	DAOOpResult RemovePresenterFromFav(ErrorObject err)
	{
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		try
		{
			IUDPresenterToFav(err, "1");
			ret.Error = err._ErrorCode;
			ret.setMessage("Presenter removed from your favorites.", eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddPresenterToFav", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		return ret;
	}

	/**
	 * Writes one favourites row. The presenter property 1200011015 is split on "_", and its parts
	 * 0, 2 and 3 are sent; part 1 is skipped. For example, "a_b_c_d" sends a, c, d, and fewer than
	 * four parts throws. Notes are sent as "" when property 1200012704 is not found.
	 */
	DAOOpResult IUDPresenterToFav(ErrorObject err, String action) throws Exception
	{
		DAOOpResult ret = new DAOOpResult();

		DAOInstanceData inData = (DAOInstanceData ) pmList[0];

		DAOPropertyData pdatapresenter = Utilities.FindData (inData.DataList, 1200011015,"" );	// Presenter
		String [] presenterIDs = Utilities.split_Str( pdatapresenter.Value, "_" );

		DAOPropertyData pdatanotes = Utilities.FindData( inData.DataList, 1200012704,"" );

		Vector p = new Vector();
		p.addElement(Integer.toString( Utilities.getNumericId(eventId) ));
		p.addElement( presenterIDs[0] );
		p.addElement( presenterIDs[2] );
		p.addElement( presenterIDs[3] );
		p.addElement( action );
		p.addElement( pdatanotes != null ? pdatanotes.Value : "" );

		FilterRequestLocal.RunFilter(FID_MC_IUD_PAPER_TO_FAV_LOCAL, p, eventId);
		if(pdatanotes != null)
		{
			ret.Error = err._ErrorCode;
			ret.setMessage("Notes saved successfully.", eventId);
		}
	
		return ret;
	}

	/**
	 * Schedules a presenter. The exists check picks insert or update, the full presenter record is
	 * then loaded, and a calendar entry for type 12000111 is refreshed only when both calSync is
	 * true and calendar sync is enabled. An empty details result throws, and the callers report
	 * that as an error.
	 */
	static void AddPresenterToSchedule( int presenterId, boolean calSync, int peventId ) throws Exception
	{
		int recordId;
		Vector p;

		p = new Vector();
		p.addElement( Integer.toString( presenterId ));
				
		//Lets check if this is already in schedule 
		DAOInstanceData objData = FilterRequestLocal.RunFilter(FID_MC_PAPER_EXISTS_IN_SCHEDULE, p, peventId);
		String filterResult = FilterRequestLocal.GetReturnValue(objData);
		
		// calendar sync setting
		int calendarSyncEnabled = getCalendarSyncEnabled( peventId );
							
		// lets reset
		p.removeAllElements();
			
		// final add or update

		if (filterResult == null || filterResult.compareTo("") == 0 || filterResult.compareTo("0") == 0)
		{
			//Insert
			recordId = Utilities.getNumericId(peventId);
			p.addElement(Integer.toString(recordId));
			p.addElement(Integer.toString(presenterId));
			
			FilterRequestLocal.RunFilter(FID_MC_ADD_PAPER_TO_SCHEDULE_LOCAL, p, peventId);
		}
		else
		{
			//Update
			p.addElement(filterResult);
					
			FilterRequestLocal.RunFilter(FID_MC_UPDATE_PAPER_TO_SCHEDULE_LOCAL, p, peventId);
		}
		// load the full presenter record for the calendar entry
		Vector p1 = new Vector();
		p1.addElement( Integer.toString( presenterId ) );
		objData = FilterRequestLocal.RunFilter( FID_MC_PRESENTER_DETAILS, p1, peventId );
		DAOInstanceData objData1 = (DAOInstanceData) objData.RecordList.elementAt( 0 );
				
		if (calendarSyncEnabled == 1 && calSync)
		{
			ADDEventManager.RemoveFromGoogleCalendar( 12000111, objData1, peventId );		
			ADDEventManager.AddToGoogleCalendar( 12000111, objData1, peventId );	
		} 
		
	}	
	
	/**
	 * The user-initiated path passes calSync true, so the presenter's own calendar entry is
	 * refreshed; AddToSchedule's bulk path passes false.
	 */
	DAOOpResult AddPresenterToSchedule( ErrorObject err )
	{

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		try
		{
			AddPresenterToSchedule( ((DAOInstanceData)pmList[0]).InstanceId, true, eventId );
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddPresenterToSchedule", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		ret.setMessage("Presenter added to your schedule.", eventId);
		return ret;
	}

	/**
	 * The presenter's details are read before the remove filter runs, and that record is what the
	 * calendar removal uses. The calendar step depends only on calSync, not on the sync setting.
	 */
	static void RemovePresenterFromSchedule( int presenterId, boolean calSync, int peventId ) throws Exception {

		Vector p = new Vector();
		p.addElement(Integer.toString(presenterId));
		// get the entire presenter record
		Vector p1 = new Vector();
		p1.addElement( Integer.toString( presenterId ) );
		DAOInstanceData objData = FilterRequestLocal.RunFilter( FID_MC_PRESENTER_DETAILS, p1, peventId );
		DAOInstanceData objData1 = (DAOInstanceData) objData.RecordList.elementAt( 0 );

		objData = FilterRequestLocal.RunFilter(FID_MC_REMOVE_PAPER_FROM_SCHEDULE_LOCAL, p, peventId);
		FilterRequestLocal.GetReturnValue(objData);
		
		if (calSync)
		{
			ADDEventManager.RemoveFromGoogleCalendar( 12000111, objData1, peventId );
		}
	}
	
	/**
	 * The user-initiated removal passes calSync true; RemoveFromSchedule's bulk path passes false.
	 */
	DAOOpResult RemovePresenterFromSchedule(ErrorObject err)
	{

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		try
		{
			RemovePresenterFromSchedule( ((DAOInstanceData)pmList[0]).InstanceId, true, eventId );
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("RemovePresenterFromSchedule", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		ret.setMessage("Presenter removed from your schedule.", eventId);
		return ret;
	}
	
	/**
	 * Upserts notes keyed by session, track and type. Properties are matched by id, so their order
	 * does not matter, and missing ones stay null. The exists filter gets only the three key
	 * properties; an update sends just the record id and the new notes.
	 */
	DAOOpResult SaveSessionNotes(ErrorObject err)
	{
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		try
		{
			DAOInstanceData inData = (DAOInstanceData) pmList[0];
	
			String sessionId = null;
			String trackId = null;
			String notes = null;
			String suggestedType = null;
	
			for (int ic=0; ic < inData.DataList.size(); ic++)
			{
				DAOPropertyData pdata = (DAOPropertyData)inData.DataList.elementAt(ic);
				if (pdata.Id == 1200025002) sessionId = pdata.Value;
				else if (pdata.Id == 1200025003) trackId = pdata.Value;
				else if (pdata.Id == 1200025004) suggestedType = pdata.Value;
				else if (pdata.Id == 1200025005) notes = pdata.Value;
			}
	
			// first check if it exists
			DAOInstanceData data = new DAOInstanceData();
			data.DataList = new Vector();
			data.DataList.add(new DAOPropertyData(1200025002, null, sessionId));
			data.DataList.add(new DAOPropertyData(1200025003, null, trackId));
			data.DataList.add(new DAOPropertyData(1200025004, null, suggestedType));
	
			DAOInstanceData recordData = FilterRequestLocal.RunFilter(FID_MC_NOTES_EXIST_INSTANCE_LOCAL, data, eventId);
			String recordId = FilterRequestLocal.GetReturnValue(recordData);
	
			Vector params = new Vector();
			if (recordId == null || recordId.compareTo("") == 0 || recordId.compareTo("0") == 0)
			{
				// create a new one
				params.addElement(Integer.toString(Utilities.getNumericId(eventId)));
				params.addElement(sessionId);
				params.addElement(trackId);
				params.addElement(suggestedType);
				params.addElement(notes);
				FilterRequestLocal.RunFilter(FID_MC_ADD_NOTES_LOCAL, params, eventId);
			}
			else
			{
				// update
				params.addElement(recordId);
				params.addElement(notes);
				FilterRequestLocal.RunFilter(FID_MC_UPDATE_NOTES_LOCAL, params, eventId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("SaveSessionNotes", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		ret.setMessage("Saved Successfully.", eventId);
		return ret;
	}
	
	/**
	 * Creates an empty notes record for a bridge appointment when none exists yet. On success it
	 * returns without setting any message.
	 */
	DAOOpResult AddBridgeAppointmentNotes(ErrorObject err)
	{

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		try
		{
			
			DAOInstanceData objData = FilterRequestLocal.RunFilter( FID_MC_BRIDGE_APPOINTMENT_EXISTS, (DAOInstanceData) pmList[0], eventId);
			String filterResult = FilterRequestLocal.GetReturnValue(objData);
			int id = ( (DAOInstanceData) pmList[0] ).InstanceId;
			
			Vector p = new Vector();
			if (filterResult == null || filterResult.compareTo("") == 0 || filterResult.compareTo("0") == 0)
			{
				p.addElement( Integer.toString( Utilities.getNumericId( eventId ) ));
				p.addElement( Integer.toString( id ));
				FilterRequestLocal.RunFilter( FID_CREATE_NOTES_RECORD_FOR_BRIDGE_APPOINTMENT, p, eventId );
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddBridgeAppointmentNotes", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		return ret;

	}

	
	/**
	 * Notes come from input index 1 and the target instance id from index 2; both are passed as
	 * strings to the update filter.
	 */
	DAOOpResult SaveBridgeAppointmentNotes(ErrorObject err)
	{

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		String instanceID = "";
		String notes = "";
		

		try
		{
			Vector p = new Vector();
			DAOInstanceData inData = (DAOInstanceData) pmList[0];
			DAOPropertyData pdatanotes = (DAOPropertyData) inData.DataList.elementAt(1);
			DAOPropertyData pdataid = (DAOPropertyData) inData.DataList.elementAt(2);
			
			instanceID = pdataid.Value;
			notes = pdatanotes.Value;
			p.addElement( instanceID );
			p.addElement( notes );

			FilterRequestLocal.RunFilter( FID_MC_UPDATE_BRIDGE_APPOINTMENT_NOTES, p, eventId);

		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("SaveAppointmentNotes", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		ret.setMessage("Saved Successfully", eventId);
		return ret;
		
	}
	
	
	/**
	 * Looks up an exhibitor booth and, when found, records it as layout-manager data and adds a
	 * virtual lead with code 64. The lookup runs only when the filter is allowed offline and is
	 * local; otherwise objData stays null and is handed to GetReturnValue as is.
	 */
	DAOOpResult EOCLookup(ErrorObject err)
	{
		String filterResult = "";
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		if (IsLookupdataValid() == false)
		{
			ret.setMessage("Please enter a valid name.", eventId);
			return ret;
		}
		
		
		// ****** Check for offline
		DAOInstanceData objData = null;
		
		try
		{
			boolean isFid_Allow_Offline = Application.AllowOffline(Integer.toString(FID_VENDOR_BOOTH_EXISTS)) ;
			if (isFid_Allow_Offline == true)
			{
				if (Application.getTheOfflineHelper().IsLocal(FID_VENDOR_BOOTH_EXISTS))
				{
					objData = FilterRequestLocal.RunFilter(FID_VENDOR_BOOTH_EXISTS, (DAOInstanceData) pmList[0], eventId);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("EOCLookup", e.getMessage());
			ret.setMessage("Exhibitor record check failed.", eventId);
			return ret;
		}
		
		// **** End Offline check
		
		
		String exhibitorRecordID;
		int exhibitorExists = 0;
		filterResult = FilterRequestLocal.GetReturnValue(objData);
			
		// A null, "" or "0" return all mean no exhibitor.
		if (filterResult != null && filterResult.compareTo("") != 0 && filterResult.compareTo("0") != 0)
		{
			exhibitorExists = 1;
			exhibitorRecordID = filterResult;
		}
		else
		{
			exhibitorExists = 0;
			exhibitorRecordID = "0";
		}

		if (exhibitorExists != 0)
		{
			try
			{
				Application.getTheLM().setData(2001801, exhibitorRecordID);
				Vector objpname1 = new Vector();
				objpname1.addElement(exhibitorRecordID);
				objpname1.addElement(Integer.toString(64));
				FilterRequestLocal.RunFilter(FID_MC_ADD_VIRTUAL_LEAD, objpname1, eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("EOCLookup", e.getMessage());
				// When adding the virtual lead fails, the result returns with no message, and
				// Error keeps the value copied at the start.
				return ret;
			}
			
			ret.setMessage("", eventId);
		}
		else
		{
			ret.setMessage("No exhibitor found.", eventId);
			// This changes the ErrorObject that Run wraps in the Response, after ret.Error has
			// already been copied, so the Response reports -1 while ret.Error keeps the earlier
			// value.
			err._ErrorCode = -1;
		}
		
		return ret;
	}

	
	/**
	 * Same exists, then insert-or-update, pattern as AddExhibitorToSchedule, for another attendee
	 * as a contact.
	 */
	private DAOOpResult AddAttendeeToSchedule(ErrorObject err)
	{
		Vector p;

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		try
		{
			
			DAOInstanceData objData = FilterRequestLocal.RunFilter(FID_MCLIENT_ATTENDEEEXISTSINSCHEDULE, (DAOInstanceData) pmList[0], eventId);
			String filterResult = FilterRequestLocal.GetReturnValue(objData);
			
			p = new Vector();
			if (filterResult == null || filterResult.compareTo("") == 0 || filterResult.compareTo("0") == 0)
			{
				int recordId = Utilities.getNumericId(eventId);
				p.addElement(Integer.toString(recordId));
				p.addElement(Integer.toString(((DAOInstanceData)pmList[0]).InstanceId));
				FilterRequestLocal.RunFilter(FID_MCLIENT_ADDATTENDEESCHEDULELOCAL, p, eventId);
			}
			else
			{
				p.addElement(filterResult);
				FilterRequestLocal.RunFilter(FID_MCLIENT_UPDATEATTENDEESCHEDULE, p, eventId);
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddAttendeeToSchedule", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		ret.setMessage("Attendee added to My Contacts.", eventId);
		return ret;
	}

	
	
	DAOOpResult RemoveAttendeeFromSchedule(ErrorObject err)
	{

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		try
		{
			DAOInstanceData objdata =  FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVEATTENDEEFROMSCHEDULELOCAL, (DAOInstanceData) pmList[0], eventId);
			FilterRequestLocal.GetReturnValue(objdata);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("RemoveAttendeeFromSchedule", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		
		ret.setMessage("Attendee removed from My Contacts.", eventId);
		return ret;
	}

	// calendar sync functions begin
	DAOOpResult SaveCalendarSyncOptions(ErrorObject err) {
		
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;

		try
		{
			DAOInstanceData objData = (DAOInstanceData) pmList[0];
			String value = null;
			for (int ic=0; ic < objData.DataList.size(); ic++)
			{
				DAOPropertyData pdata = (DAOPropertyData)objData.DataList.elementAt(ic);
				if (PROPID_ATTENDEE_CALENDAR_SYNC_ENABLED == pdata.Id ) value = pdata.Value;
			}
		
			int enable = Integer.parseInt( value );
			
			int userId = Application.getUserId( eventId );
			Vector params = new Vector();
			params.addElement( Integer.toString( userId ));
			
			if( enable == 1 ) {
			
				FilterRequestLocal.RunFilter( FID_UPDATE_CALENDAR_SYNC_ENABLE, params, eventId );
				// add the scheduled appointments and events to the calendar
				DAOInstanceData schIdInstanceData = FilterRequestLocal.RunFilter( ActionRequestLocal.FID_MC_SCHEDULE_FOR_SYNC, params, eventId );
			
				int idx = 0;
				DAOPropertyData temp = null;
				if( schIdInstanceData.RecordList != null
						&& schIdInstanceData.RecordList.size() > 0 ) {
					
					DAOInstanceData tempInst = (DAOInstanceData)schIdInstanceData.RecordList.elementAt( 0 );
					// The column holding the event type is located in the first record only, and
					// that index is reused for every record. If no column matches, idx ends at the
					// list size and the first read throws into the catch.
					for( idx = 0; idx < tempInst.DataList.size(); idx++ )
					{
						temp = (DAOPropertyData)tempInst.DataList.elementAt( idx );
						if( PROPID_ATTENDEE_SCHEDULE_EVENTTYPE == temp.Id )
							break;
					}

					if( schIdInstanceData.RecordList != null
							&& schIdInstanceData.RecordList.size() > 0 )
					{
						DAOInstanceData rlIdData;
						for( int rlIdx = 0; rlIdx < schIdInstanceData.RecordList.size(); rlIdx++ ) {
							rlIdData = (DAOInstanceData)schIdInstanceData.RecordList.elementAt( rlIdx );
							int eventTypeId = Integer.parseInt( ((DAOPropertyData)rlIdData.DataList.elementAt( idx )).Value );
							
							// Only event types 23003, 10058 and 12000044 are added; records of any
							// other type are skipped.
							if( 23003 == eventTypeId ) {
								ADDEventManager.addEventDataToCalendar( 23003, rlIdData, eventId );
							} else if( 10058 == eventTypeId ) {
								ADDEventManager.addEventDataToCalendar( 10058, rlIdData, eventId);
							} else if( 12000044 == eventTypeId ) {
								ADDEventManager.addEventDataToCalendar( 12000044, rlIdData, eventId);
							}						
						}
					}
				}
				
				ret.setMessage("Calendar sync enabled.", eventId);
			
			} else {
				FilterRequestLocal.RunFilter( FID_UPDATE_CALENDAR_SYNC_DISABLE, params, eventId );

				ret.setMessage("Calendar sync disabled.", eventId);
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("SaveCalendarSyncOptions", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}

		return ret;
	}
	// calendar sync functions end

	
	void auditAction()
	{
		try
		{
			Object[] params = pmList;
			String fid = (String)params[0];
			String label = (String)params[1];
			String instanceType = (String)params[2];
			String instanceid = (String)params[3];
			String errorMessage = (String)params[4];
			int recordId = Utilities.getNumericId(eventId);
			label = label == null ? "" : label;
			instanceType = instanceType == null ? "" : instanceType;
			String userId = Integer.toString( Application.getUserId( eventId ) );
			Vector p = new Vector();
			p.addElement(String.valueOf(recordId));
			p.addElement(fid);
			p.addElement(label);
			p.addElement(instanceid);
			p.addElement(errorMessage);
			p.addElement(instanceType);
			p.addElement(userId);
			FilterRequestLocal.RunFilter(FID_MC_INSERT_AUDIT, p, eventId);
		}
		catch(Exception e)
		{
			// auditing failures are ignored
		}
		
	}
	
	// leads tracking 
	DAOOpResult EnableLeadTrackingForLoggedInUser()
	{
		Vector objpname;
		DAOOpResult ret = new DAOOpResult();
		objpname = new Vector();
		String leadData = "";
		try {
			int attendeeId = Application.getUserId(eventId);
			String id = Integer.toString(attendeeId);
			
			DAOFilterRunInfo reqdel = new DAOFilterRunInfo();
			reqdel.FilterId = ActionRequestLocal.FID_ENABLE_LEADS_TRACKING_FROM_MC;
			reqdel.ConditionValues = new Vector();
			DAOFilterConditionValue conditionValue = new DAOFilterConditionValue();
			conditionValue.Ordinal = 1;
			conditionValue.Value = id;
			reqdel.ConditionValues.addElement(conditionValue);
			objpname.addElement(id);
			Response resp = CommMgr.executeSynchronous(true,
					new Cookie("EZREADER_RUN_FILTER", eventId), "EZREADER_RUN_FILTER",
					new Object[] { reqdel });
			if (resp.getError().getErrorCode()==0)
			{
				DAOInstanceData drows = (DAOInstanceData) resp.getRetObject();
				if (ret.Error == 0 && drows != null
						&& drows.RecordList != null
						&& drows.RecordList.size() > 0) {
					leadData = FilterRequestLocal.GetReturnValue(drows);	
				}
				else 
					leadData = null;
				
				// "0" returns EventData "0" with the license message. Any other value, including
				// an empty one or no rows, returns with no EventData and no message.
				if (leadData != null && (leadData.compareTo("1") == 0 || leadData.compareTo("2") == 0)) {
					FilterRequestLocal.RunFilter(FID_ENABLE_LEADS_TRACKING_FROM_MC_LOCAL, objpname, eventId);	
					ret.EventData = leadData;
				} else if (leadData != null && leadData.compareTo("") != 0 && leadData.compareTo("0") == 0) {
					ret.EventData = leadData;
					ret.setMessage("Sorry! We could not set you up as a leads user, most likely the maximum number of LEADS licenses purchased for your booth have all been used. Please contact your exhibitor/booth's primary contact to change or re-assign leads users or to purchase additional licenses. If you think you still have licenses or have any additional questions, email us at support@eventapp.example and provide the event name, booth number and a phone number where we can reach you. TIP: Tap on the menu on the top right, Select Sync App Data, Sync Now, OK and see if that resolves the issue before you contact us.", eventId);			
				}
				return ret;
			}
			// Reached only when the server's error code is non-zero; that case and any exception
			// both report EventData "0" with the license message.
			ret.EventData = "0";
			ret.setMessage("Sorry! We could not set you up as a leads user, most likely the maximum number of LEADS licenses purchased for your booth have all been used. Please contact your exhibitor/booth's primary contact to change or re-assign leads users or to purchase additional licenses. If you think you still have licenses or have any additional questions, email us at support@eventapp.example and provide the event name, booth number and a phone number where we can reach you. TIP: Tap on the menu on the top right, Select Sync App Data, Sync Now, OK and see if that resolves the issue before you contact us.", eventId);			
		}
		catch (Exception e) {
			ret.EventData = "0";
			ret.setMessage("Sorry! We could not set you up as a leads user, most likely the maximum number of LEADS licenses purchased for your booth have all been used. Please contact your exhibitor/booth's primary contact to change or re-assign leads users or to purchase additional licenses. If you think you still have licenses or have any additional questions, email us at support@eventapp.example and provide the event name, booth number and a phone number where we can reach you. TIP: Tap on the menu on the top right, Select Sync App Data, Sync Now, OK and see if that resolves the issue before you contact us.", eventId);			
		}
		
		return ret;
	}	
	
	/**
	 * Runs the archive filter on the input instance and reports success unless the filter throws.
	 */
	DAOOpResult archiveAttendeeMessage(ErrorObject err)
	{

		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		try
		{
			DAOInstanceData objData = FilterRequestLocal.RunFilter(FID_ARCHIVE_ATTENDEE_MSG, (DAOInstanceData) pmList[0], eventId);
			FilterRequestLocal.GetReturnValue(objData);	

		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("archiveAttendeeMessage", e.getMessage());
			ret.setMessage("An error occured.", eventId);
			return ret;
		}
		ret.setMessage("Message is archived.", eventId);
		return ret;
	}

	/**
	 * Shows a log-out confirmation on the app queue and returns at once with an empty message. On
	 * answer 0, the callback runs the internal "cleanupandlogoutuser" call and re-initialises the
	 * event's ad manager; answer 1 only closes the dialog.
	 */
	public DAOOpResult LogoutOrSwitchUser(ErrorObject err)
	{
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
								
		try
		{
			final IDevContainer container = Application.getTheLM().getActiveLayout().getContainer();
			final IDevConfirmation dconf = Application.getTheApp().GetDeviceFactory().GetConfirmation();
			
			Application.getTheApp().Enqueue(new Runnable() { 
			    public void run() { 
					dconf.show("You will now be logged out. Select continue to Log Out.", 7, 
							  new ICallBack()
							  {
								public void Call(CallContext cc, Object userdata)
								{
									Integer res = (Integer)userdata;
										
									//Close Dialog Layout
									container.endDialog(4);
								
									if(1 == res.intValue())
										return;
									
									if(res.intValue() == 0)
									{
										try 
										{
											CommMgr.executeInternalCL(true, new Cookie("", eventId), null, "cleanupandlogoutuser", null, null, null, false, null);
											StoreMgr.getAdMgr(eventId).Init(eventId);
										} 
										catch (Exception e1) 
										{
											e1.printStackTrace();
										}
									}									
								}
							 }, 
							 container);      
			    } 
			});
		}
		catch(Exception e)
		{
			return ret;
		}
		ret.setMessage("", eventId);
		return ret;
	}

	/**
	 * When offline, it shows the connection message and stops without logging out. Otherwise it
	 * forward-syncs, passing a callback that calls checkCanLogout; when ForwardSyncOnCustomAction
	 * returns false, checkCanLogout is enqueued directly so the check still runs.
	 */
	void CleanUpAndLogoutUser()
	{
		final IDevUtil.ConnectStatus status = Application.getTheApp().isConnected();
		if(!status.isConnected())
		{
			final IDevContainer container = Application.getTheLM().getActiveLayout().getContainer();
			final IDevConfirmation dconf = Application.getTheApp().GetDeviceFactory().GetConfirmation();
			
			Application.getTheApp().Enqueue(new Runnable() { 
			    public void run() { 
					dconf.show(status.msg, 6, 
							  new ICallBack()
							  {
								public void Call(CallContext cc, Object userdata) 
								{
								}
							 }, 
							 container);      
			    } 
			});
			return;
		}
		
		INotify n 
		= new INotify()
		{
			public void Notify(ExecutionContext ctx, Response result)
			{
				checkCanLogout();
			}
		};
		
		if (!Application.getTheVM().ForwardSyncOnCustomAction(n, eventId))
			Application.getTheApp().Enqueue(new Runnable() { public void run() { checkCanLogout(); } });
	}
	
	/**
	 * Logout is blocked when any object other than 12000004 still has pending items. For example,
	 * {12000004: 3, 23003: 0} proceeds, while {23003: 1} shows the not-synced message and stops.
	 */
	void checkCanLogout()
	{		
		boolean success = true;
		
		Hashtable<Integer, Integer> pends = Application.getTheVM().fwdSyncPendingObjects(eventId);
		Set<Integer> objs = pends.keySet();
		
		if(pends != null && pends.size() > 0)
		{
			for(Integer key : objs)
			{
				// object 12000004 is not counted as pending data
				if(key.intValue() == 12000004)
					continue;
				int pendingCount = pends.get(key).intValue();
				if(pendingCount > 0)
				{
					success = false;
					break;
				}
			}
		}
		
		if(success == false)
		{
			final IDevContainer container = Application.getTheLM().getActiveLayout().getContainer();
			final IDevConfirmation dconf = Application.getTheApp().GetDeviceFactory().GetConfirmation();
			
			Application.getTheApp().Enqueue(new Runnable() { 
			    public void run() { 
					dconf.show("Some data in your device is not synced to the server. Please try again later.", 6, 
							  new ICallBack()
							  {
								public void Call(CallContext cc, Object userdata) 
								{
								}
							 }, 
							 container);      
			    } 
			});
			return;
		}
		
		continueCleanupAndLogout();
	}

	// Logout
	void cleanupServer()
	{
		try
		{
			Cookie cookie = new Cookie("CU_LOGOUT", eventId);
			DAORenvoliaContext bc = new DAORenvoliaContext();
			bc.SessionGUID = Application.getUserToken( eventId );
			bc.ProfileGUID = "0";
			bc.Cookie = cookie;
			bc.EventId = eventId;
				
			CommMgr.execute(false, cookie, "CU_LOGOUT", ADDApp.getTheApp(), new Object[]{bc});
		}
		catch(Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}
	
	/**
	 * The server logout is sent while the session token is still available, before the database
	 * and credentials are wiped. The screen reset follows, and the OAuth logout runs last, with
	 * its failure only printed.
	 */
	void continueCleanupAndLogout()
	{
		cleanupServer();
		Application.cancelSchedulers();
		cleanupDatabase();
		clearStackAndLoadLoginScreen();
		try {
			logoutOAuthAPS();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the configured clean-up scripts, split on "@#" (for example, "DELETE FROM A@#DELETE
	 * FROM B" becomes two statements), then resets stored credentials. A failing script stops the
	 * remaining scripts and skips the credential reset.
	 */
	void cleanupDatabase()
	{
		Constants.GlobalConfig gc = StoreMgr.getGlobalConfig(eventId);
		String scripts = gc.GetMCCleanUpScripts();
		
		try
		{
			String[] queries = Utilities.split_Str(scripts, "@#");
			for(int i = 0; i<queries.length; i++)
			{
				StoreMgr.getDevStore(eventId).execRawSql(queries[i], null, null);
			}
			Login.resetCredentials(eventId);
		}
		catch(Exception e)
		{
			
			e.printStackTrace();
		}
	}
	

	/**
	 * Derives the logout endpoint by replacing "/authorize" with "/logout" in config value "2347"
	 * and appending the token as access_token; for example, a path ending /oauth/authorize becomes
	 * /oauth/logout?access_token=<token>. The URL must be HTTPS for the cast to succeed, and the
	 * whole response body is read and logged.
	 */
	public void logoutOAuthAPS() throws Exception
	{		

		Constants.GlobalConfig gc = StoreMgr.getGlobalConfig(Application.getMasterEventId());
		String token = Application.getOAuthToken();
		String urlOAuth = gc.GetValue( "2347" ).replace("/authorize","/logout");
		String logoutURL = String.format("%s?access_token=%s", urlOAuth, token);		

		URL url = new URL(logoutURL);
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.getResponseCode();

		InputStream in = connection.getInputStream();

		InputStreamReader inputStreamReader = new InputStreamReader(in);
	
		BufferedReader in_b = new BufferedReader(inputStreamReader);
		String line;
		StringBuilder sb = new StringBuilder();
	    while ((line=in_b.readLine())!=null) {
	        sb.append(line);
	    }
		Log.i("", String.format("OAuth logout successful %s ", sb.toString()));

	}
	
	public void clearStackAndLoadLoginScreen() {
		try {
						
			// A standalone app resets sync state and layouts in place and, unless anonymous login
			// is on, ends the current screen. Otherwise the current event is set to -1, the login
			// state is set to 0, the stack returns to the master home, and the event store is
			// reset.
			if (Application.getTheApp().GetDeviceFactory().GetUtil()
					.getIsStandaloneEventApp()) {
				
				//Clear offline sync state
				Application.getTheVM().getSyncROT().resetObjSyncRuntime();
				Application.getTheLM().clearDataAndLayoutsHashTable();
				
				boolean loginFlag = Application.getTheApp()
						.GetDeviceFactory().GetUtil().getAppAnonymousLogin();
				boolean clear = true;
				Object currentActivity = Application.getTheApp()
						.getCurrentScreen();

				if (!(currentActivity instanceof ADDHomeScreenActivity))
					Application.getTheLM().manageStackForRevertToHome();

				// Without anonymous login, and away from the home screen, the screen that gets
				// ended is the home screen rather than the current one.
				if (!loginFlag && !(currentActivity instanceof ADDHomeScreenActivity))
					clear = false;

				if (!clear) {
					currentActivity = Application.getHomeScreen();
				}
				Application.init2();
							
				if (!loginFlag ) {
					Application.getTheLM().setHomeLayoutId(0);
					Application.getTheApp().End(currentActivity);
				}
			} else {
				Application.currentEventId = -1;
				Application.configMgr.setValue(Application.CFG_CURRENT_EVENT, "-1", Application.getMasterEventId());
				Application.configMgr.setValue(Application.CFG_LOGIN_STATE, Integer.toString(0), eventId);
				Application.getTheLM().manageStackForRevertToMasterHome();
												
				//Clear offline sync state
				Application.getTheVM().getSyncROT().resetObjSyncRuntime();
				
				Application.getTheLM().clearDataAndLayoutsHashTable();
				
				
				StoreMgr.ResetEventStore(eventId);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the lower-cased method name, checking names in order with an exact match.
	 * Every Response carries the same ErrorObject, which starts at code 0 and which handlers such
	 * as EOCLookup may change. Unknown names, auditaction and cleanupandlogoutuser return a null
	 * result with that error object.
	 */
	public Response Run()
	{
		ErrorObject errorObject = new ErrorObject(0, "");
		DAOOpResult finalResult = null;

		if (methodName.compareTo("eoclead") == 0)
		{
			finalResult = EOCLead(errorObject);
		}
		else
		if (methodName.compareTo("eocleadonline") == 0)
		{
			finalResult = EOCLeadOnline(errorObject);
		}
		else
		if (methodName.compareTo("addleadsnoteonline") == 0)
		{
			finalResult = EOCLeadNoteOnline(errorObject);
		}
		else
			if (methodName.compareTo("trackleadfromname") == 0)
		{
			finalResult = trackLeadFromName(errorObject);
		}
		else
			if (methodName.compareTo("trackleadfromname2") == 0)
		{
			finalResult = trackLeadFromName2(errorObject);
		}
		else
		if (methodName.compareTo("trackleadfromattendee") == 0)
		{
			finalResult = trackLeadFromAttendee(errorObject);
		}
		else
			if (methodName.compareTo("trackleadfromattendeeonline") == 0)
			{
				finalResult = trackLeadFromAttendeeOnline(errorObject);
			}
		else
		if (methodName.compareTo("enablesync") == 0)
		{
			finalResult = EnableSync(errorObject);
		}
		else
		if (methodName.compareTo("disablesync") == 0)
		{
			finalResult = DisableSync(errorObject);
		}
		else
		if (methodName.compareTo("saveleads") == 0)
		{
			finalResult = SaveLeads(errorObject);
		}
		else
		if (methodName.compareTo("emailleads") == 0)
		{
			finalResult = EmailLeads(errorObject);
		}
		else
		if (methodName.compareTo("saveleadslocal") == 0)
		{
			finalResult = SaveLeadsLocal(errorObject);
		}
		else
		if (methodName.compareTo("eoclookup") == 0)
		{
			finalResult = EOCLookup(errorObject);
		}
		else
		if (methodName.compareTo("addtoschedule") == 0)
		{
			finalResult = AddToSchedule(errorObject);
		}
		else
		if (methodName.compareTo("removefromschedule") == 0)
		{
			finalResult = RemoveFromSchedule(errorObject);
		}
		else
		if (methodName.compareTo("addexhibitortoschedule") == 0)
		{
			finalResult = AddExhibitorToSchedule(errorObject);
		}
		else
		if (methodName.compareTo("removeexhibitorfromschedule") == 0)
		{
			finalResult = RemoveExhibitorFromSchedule(errorObject);
		}
		else
			if (methodName.compareTo("addattendeetoschedule") == 0)
			{
				finalResult = AddAttendeeToSchedule(errorObject);
			}
			else
			if (methodName.compareTo("removeattendeefromschedule") == 0)
			{
				finalResult = RemoveAttendeeFromSchedule(errorObject);
			}
		else
		if (methodName.compareTo("addpresentertoschedule") == 0)
		{
			finalResult = AddPresenterToSchedule(errorObject);
		}
		else
		if (methodName.compareTo("removepresenterfromschedule") == 0)
		{
			finalResult = RemovePresenterFromSchedule(errorObject);
		}
		else
		if (methodName.compareTo("addpresentertofav") == 0)
		{
			finalResult = AddPresenterToFav(errorObject);
		}
		else
		if (methodName.compareTo("removepresenterfromfav") == 0)
		{
			finalResult = RemovePresenterFromFav(errorObject);
		}					
		else
		if (methodName.compareTo("savemyschedulenotes") == 0)
			{
				finalResult = SaveMyScheduleNotes(errorObject);
			}
		else
	    if (methodName.compareTo("savemypapernotes") == 0)
		{
			finalResult = SaveMyPaperNotes(errorObject);
		}
		else
		if (methodName.compareTo("savenotes") == 0)
		{
			finalResult = SaveNotes(errorObject);
		}
		else
		if (methodName.compareTo("addtodotoschedule") == 0)
		{
			finalResult = AddToDoToSchedule(errorObject);
		}
		else
		if (methodName.compareTo("removetodofromschedule") == 0)
		{
			finalResult = RemoveToDoFromSchedule(errorObject);
		}
		else
		if (methodName.compareTo("auditaction") == 0)
		{
			auditAction(); 
		}
		else if (methodName.compareTo("savecalendarsyncoptions") == 0)
		{
			finalResult = SaveCalendarSyncOptions(errorObject);
		}
		//Save Crowd Sourced Items
		else if (methodName.compareTo("savenewitem") == 0)
		{
			finalResult = SaveNewItem(errorObject);
		}
		else
		if (methodName.compareTo("archiveattendeemessage") == 0)
		{
			finalResult = archiveAttendeeMessage(errorObject);
		}
		else
		if (methodName.compareTo("logoutorswitchuser") == 0)
		{
			finalResult = LogoutOrSwitchUser(errorObject);
		}
		else
		if (methodName.compareTo("cleanupandlogoutuser") == 0)
		{
			 CleanUpAndLogoutUser();
		}
		else
			if (methodName.compareTo("shqrcode") == 0)
		{
			finalResult = SHQRCode(errorObject);
		}
		else
			if (methodName.compareTo("updateattendee") == 0)
		{
			finalResult = updateAttendee(errorObject);
		}
		else
			if (methodName.compareTo("savesessionnotes") == 0)
		{
			finalResult = SaveSessionNotes(errorObject);
		}
		else			
			if (methodName.compareTo("enableleadtrackingforloggedinuser") == 0)
			{
				finalResult = EnableLeadTrackingForLoggedInUser();
			}
		else
		if (methodName.compareTo("addbridgeappointmentnotes") == 0)
		{
			finalResult = AddBridgeAppointmentNotes(errorObject);
		}
		else
		if (methodName.compareTo("savebridgeappointmentnotes") == 0)
		{
			finalResult = SaveBridgeAppointmentNotes(errorObject);
		}
		else 
			if (methodName.compareTo("setappointmentscandetails") == 0)
			{
				finalResult = SetAppointmentScanDetails( errorObject );
			}
		
		else
		if (methodName.compareTo("saveattendeetracks") == 0)
		{
			finalResult = SaveAttendeeTracks(errorObject);
		}		
		
		
		return new Response(errorObject, finalResult);
	}

	/**
	 * Sends pmList[0] to CU_SET_APPOINTMENT_SCAN_DETAILS. On a non-zero error code, the message
	 * falls back from any message already set, to the server's error message, to a generic text.
	 */
	DAOOpResult SetAppointmentScanDetails( ErrorObject err )
	{
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		try
		{
			DAOInstanceData pmlist = (DAOInstanceData)pmList[0];
			Cookie cookie = new Cookie("CU_SET_APPOINTMENT_SCAN_DETAILS", eventId, Application.getUserId(eventId));
			ErrorObject errObj = CommMgr.executeSynchronous(true, cookie, "CU_SET_APPOINTMENT_SCAN_DETAILS", 
											  new Object[]{pmlist}).getError();
			if(errObj.getErrorCode() == 0) {
				ret.setMessage( "Stop has been recorded.", eventId);
			} else {
				String errMessage = ret.getMessage();
				if( errMessage == null 
						|| errMessage.length() <= 0 )
				{
					errMessage =	errObj.getErrorMsg();
				}
				
				if( errMessage != null
						&& errMessage.length() > 0 )
					ret.setMessage(errMessage, eventId);
				else
					ret.setMessage("Operation could not be completed.", eventId);
			}
						
		}
		catch(Exception e)
		{
			ret.setMessage("Operation failed", eventId);
		}
		return ret;
		
	}
	
	/**
	 * Replaces the logged-in user's selected tracks with the track ids in pmList[0], an Object[]
	 * of strings. Each selected track is revived or inserted with its forward-sync counter raised.
	 * Then every other track row for the user is marked deleted, again raising the counter.
	 */
	DAOOpResult SaveAttendeeTracks(ErrorObject err)
	{		
		DAOOpResult ret = new DAOOpResult();
		ret.Error = err._ErrorCode;
		
		int attendeeID = Application.getUserId(eventId);
		Object[] tracks = (Object[]) pmList[0];
		int recordid;
		
		// build a param list for query
		List<String> params = new ArrayList<String>();
		List<String> updateAttendeeTracksParams = new ArrayList<String>();
		String sql = "Select cId From AttendeeTracks where ";
		int paramCounter = 1;
		
		for (int i = 0; i < tracks.length; i++)
		{
			String trackID = (String) tracks[i];
        
			try
			{
				// find the recordID for given trackID
			    String query = "Select cId From AttendeeTracks where TrackId = @Pm1 and AttendeeId = @Pm2";
	   			// An existing row is revived with IsDeleted 0 and its cFwdSyncReq incremented;
	   			// when there is no row, a new one is inserted with cFwdSyncReq 1 and IsDeleted 0.
	   			DAOInstanceData cData = StoreMgr.FilterResultStore.GetRowsForRawSQL(query, new String [] {trackID, String.valueOf(attendeeID)}, eventId );
	   			if (cData.RecordList.size() > 0)
	   			{
	   				for (int j = 0; j < cData.RecordList.size(); j++)
	   				{
	   					DAOInstanceData eData = (DAOInstanceData)cData.RecordList.get(j);
	   					String id = ((DAOPropertyData)eData.DataList.get(0)).Value;

	   					// update query
		    		    String updateQuery = "Update AttendeeTracks set cFwdSyncReq = ifnull(cFwdSyncReq,0) + 1, IsDeleted = 0 where cId = @Pm1 and AttendeeId = @Pm2";
		    		    StoreMgr.FilterResultStore.GetRowsForRawSQL(updateQuery, new String [] {id, String.valueOf(attendeeID), ""}, eventId );
	   				}
	   			}
	   			else
	   			{
	    		    try 
	    		    {
						// new recordId
	    		    	recordid = Utilities.getNumericId(eventId);
	    		    
	   				} 
	   				catch (Exception e)
	   		    	{
	   		    		// A failure to draw a record id is rethrown unchecked, so the outer catch
	   		    		// reports "Save failed." and returns; tracks already processed stay saved.
	   		    		throw new RuntimeException(e);
	   		    	}
												
					String insertQuery = "INSERT INTO AttendeeTracks (cId, AttendeeId, TrackId, cFwdSyncReq, isdeleted) " +
							" VALUES (@Pm1, @Pm2, @Pm3, @Pm4, @Pm5)";
													
					StoreMgr.FilterResultStore.GetRowsForRawSQL(insertQuery, new String[]{String.valueOf(recordid), String.valueOf(attendeeID), (String)tracks[i], "1", "0", ""}, eventId);
					
	   			}
						
				// Builds the exclusion query one track at a time. For tracks "4" and "9" the query
				// reads "where TrackId != @Pm1 and TrackId != @Pm2", with parameters 4 and 9,
				// before the attendee clause is added.
				String condition = "TrackId != @Pm";
				if (params.size() == 0)
				{
					sql = sql.concat(condition);
				}
				else
				{
					sql = sql.concat(" and " + condition);
				}
				
				params.add(trackID);
				sql = sql.concat(String.valueOf(paramCounter));
				paramCounter++;	
			}
			catch (Exception e)
			{
				ret.setMessage("Save failed.", eventId);
				return ret;
			}
		}
		
		// mark the tracks that were not selected as deleted
		if (params.size() > 0)
		{
			// The attendee id takes the next placeholder number, so the example becomes "... and
			// AttendeeId = @Pm3", with the parameters 4, 9 and the user id.
			sql = sql.concat(" and AttendeeId = @Pm" + paramCounter);
			params.add(String.valueOf(attendeeID));	
		}
		else
		{
			// with no track selected, every track of the attendee
			sql = sql.concat("AttendeeId = @Pm1");
			// With no tracks selected, the query matches every track row of the attendee, and all
			// of them are marked deleted below.
			params.add(String.valueOf(attendeeID));
		}
				
		try
		{
			DAOInstanceData cData = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, params.toArray(new String[params.size()]), eventId );
										
			if (cData.RecordList.size() > 0)
			{
				// Builds "( cId = @Pm1 or cId = @Pm2 ... ) and AttendeeId = @PmN" from the rows
				// found, so one statement marks them all deleted. For example, two rows give a
				// final attendee placeholder of @Pm3.
				String query = "Update AttendeeTracks set IsDeleted = 1, cFwdSyncReq = ifnull(cFwdSyncReq,0) + 1 where ( ";
				
				int posCount = 1;
				for (int j = 0; j < cData.RecordList.size(); j++)
				{
					DAOInstanceData eData = (DAOInstanceData)cData.RecordList.get(j);
					String id = ((DAOPropertyData)eData.DataList.get(0)).Value;
					
					if (updateAttendeeTracksParams.size() == 0)
					{
						query = query.concat("cId = @Pm" + String.valueOf(posCount));
					}
					else
					{
						query = query.concat(" or cId = @Pm" +  String.valueOf(posCount));
					}
					updateAttendeeTracksParams.add(id);
					posCount ++;
				}		
				query = query.concat(" ) and AttendeeId = @Pm" + posCount);
				updateAttendeeTracksParams.add(String.valueOf(attendeeID));
				
				StoreMgr.FilterResultStore.GetRowsForRawSQL(query, updateAttendeeTracksParams.toArray(new String[updateAttendeeTracksParams.size()]), eventId );
			}
		}
		catch (Exception e)
		{
			ret.setMessage("Save failed.", eventId);
			return ret;
		}
		
		// The success message is set only when every step above completed without an exception.
		ret.setMessage("Saved successfully. Please navigate to Suggested Sessions.", eventId);
		return ret;
	}

}
