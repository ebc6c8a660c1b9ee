/*
 * Runs a questionnaire screen. Load picks where the poll JSON comes from based on the object type,
 * then parses it into either a full poll or a single live question. For a full poll it works out
 * the end date, may expand questions per author and reload earlier answers, then shows question 0.
 * The votes vector holds one vote per question index, and currentQNo points into it; on Next and
 * Previous, notifyAction writes the view's current vote back before moving the index. Submit
 * either sends every answer in one CommMgr call, whose reply reaches Notify, or writes each answer
 * through local filters and syncs when online. Only Render sets the device view that every display
 * call uses, so it must run before Load.
 */
package renvolia.mobile.framework.ui;

import android.os.Bundle;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.composite.IDevPollView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTPoll;
import renvolia.mobile.framework.serialization.DAOADTPollQuestion;
import renvolia.mobile.framework.serialization.DAOADTPollResult;
import renvolia.mobile.framework.serialization.DAOADTVote;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class PollView extends Composite implements INotify
{
	/**
	 * Any row returned for a live question makes showLiveQuestion treat the vote as already cast.
	 */
	private static String OPTIONSELECT = "Select cId, cIdLocal, cQuestion, cOptionOrder From LiveQnResult Where cQuestion = ? Order By cOptionOrder Asc";
	/**
	 * LoadVotes reads these columns by position (0 is the id, 8 is the response key), so the
	 * column order here and the indexes there must change together.
	 */
	private static String VOTESSELECT = "Select cid, cIdLocal, cQuestion, cOption, cOptionData, cIsDeleted, cObjectType, cInstanceId, cResponse from QnResult where cRelObj = ? And cRelID = ?";
	/**
	 * The result is in milliseconds: (end ticks + 60 × config value) × 1000. For example, end 1000
	 * with value 15 gives (1000 + 900) × 1000 = 1900000.
	 */
	private static String AGENDAENDTIME = "Select (EndTimeTicks + (60*(Select cValue From GlobalConfig Where cGlobalConfigid = 2112)))*1000 From Agenda Where Id = ?";
	private static String PAPERENDTIME = "Select (EndTimeTicks + (60*(Select cValue From GlobalConfig Where cGlobalConfigid = 2112)))*1000 From ConfexPaper Where cId = ?";
	/**
	 * This query takes its end from a fixed substring of EndDate and has no row id, so Load runs
	 * it with no parameters.
	 */
	private static String EXHIBITORFEEDBACK_ENDTIME = "Select (Cast(SUBSTR(EndDate, 7, 10) as INT) + (60*(Select cValue From GlobalConfig Where cGlobalConfigid = 2292)))*1000 From Conference";
	/**
	 * These are filter ids for FilterRequestLocal.RunFilter; each one expects the parameter order
	 * its caller builds.
	 */
	static int FID_BEE_MC_INSERTQNRESULT_NEW = 12003910;
	static int FID_BEE_MC_SESSION_AUTHORS = 12003905;
	static int FID_BEE_MC_UPDATEQNRESULT = 12003221;
	static int FID_MCLIENT_INSERT_LIVEQNRESULT = 12003663;
	protected IDevPollView _devPollView;
	/**
	 * Index into poll.Questions and votes for the question on screen; IsNextAvailable and
	 * IsPreviousAvailable keep it within 0 to totalQCount − 1.
	 */
	int currentQNo = 0;
	int totalQCount = 0;
	int objectType = -1;
	/**
	 * One DAOADTVote per question index. Grouped multi-select answers keep their per-option rows
	 * in RecordList.
	 */
	Vector votes = new Vector();
	DAOADTPoll poll = null;
	DAOADTPollQuestion liveQuestion = null;
	/**
	 * Automatic saving and the last page's Submit action both depend on CompareDates reporting
	 * this date against now as 1.
	 */
	Date endDate = null;
	/**
	 * When true, answers go to the server in a single call instead of being written locally,
	 * except for poll type 6.
	 */
	boolean workConnected = false;
	/**
	 * Key shared by every answer row of one sitting. Load sets a fresh id, then LoadVotes may
	 * replace it with the stored key so that edits keep the earlier one.
	 */
	String response = null;
	/**
	 * Action id passed to GTMActionTracking after a server submit.
	 */
	int submitActionId = 0;

	public PollView()
	{
	}

	public PollView(Layout layout, LayoutCell cell, DAOADTComposite daoADTComposite)
	{
		super(layout, cell, daoADTComposite);
	}

	/**
	 * Only layout, cell and composite data are copied; the clone starts with no poll, no votes and
	 * question index 0.
	 */
	@Override
	public Composite Clone(Layout layout, LayoutCell cell)
	{
		PollView pollView = new PollView();
		pollView._layout = layout;
		pollView._layoutCell = cell;
		pollView._daoADTComposite = this._daoADTComposite;
		return pollView;
	}

	/**
	 * Rebuilds votes from stored answer rows for this object type and instance. For object type
	 * 12000074 the instance is the current lead id rather than the composite's instance id,
	 * matching what saveQuestionResponse writes.
	 */
	private void LoadVotes()
	{
		String instanceId = ActionRequestLocal.GetCurrentLeadID();
		if(this.objectType != 12000074)
			instanceId = Integer.toString(getInstanceId());

		String[] parms = { Integer.toString(this.objectType), instanceId };

		DAOInstanceData daoInstanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(VOTESSELECT, parms, _layout.getEventId());
		// With no record list, votes stays empty and showQuestion creates blank votes as each
		// question is reached.
		if(daoInstanceData.RecordList != null)
		{
			int resultCount = daoInstanceData.RecordList.size();

			Vector qnResults = new Vector();
			for(int i = 0; i < resultCount; i++)
			{
				DAOADTVote qnResult = new DAOADTVote();
				DAOInstanceData resultData = (DAOInstanceData) daoInstanceData.RecordList.elementAt(i);
				qnResult.Id = ((DAOPropertyData) resultData.DataList.elementAt(0)).Value;
				qnResult.LocalId = ((DAOPropertyData) resultData.DataList.elementAt(1)).Value;
				qnResult.QuestionId = Integer.parseInt(((DAOPropertyData) resultData.DataList.elementAt(2)).Value);
				qnResult.OptionId = Integer.parseInt(((DAOPropertyData) resultData.DataList.elementAt(3)).Value);
				qnResult.Data = ((DAOPropertyData) resultData.DataList.elementAt(4)).Value;
				qnResult.IsDeleted = Integer.parseInt(((DAOPropertyData) resultData.DataList.elementAt(5)).Value);
				qnResult.ObjectType = Integer.parseInt(((DAOPropertyData) resultData.DataList.elementAt(6)).Value);
				qnResult.InstanceId = Integer.parseInt(((DAOPropertyData) resultData.DataList.elementAt(7)).Value);
				qnResults.add(qnResult);
				// Each row overwrites response, so the last row's key is kept.
				this.response = ((DAOPropertyData) resultData.DataList.elementAt(8)).Value;
			}

			// Runs only when rows came back. A multi-select question that isn't a comment box
			// always adds one grouped vote, even if none of its rows matched. Other questions add
			// their matching row, or an empty vote when none matches, so votes stay indexed by
			// question. Matching needs question id, object type and instance id, so per-author
			// copies of one question stay apart.
			for(int i = 0; i < this.poll.Questions.length && resultCount > 0; i++)
			{
				int questionId = this.poll.Questions[i].Id;
				int questionObjectType = this.poll.Questions[i].ObjectType;
				int questionInstanceId = this.poll.Questions[i].InstanceId;

				// This vote is filled only for grouped multi-select questions and is added only
				// when no single row matched first.
				DAOADTVote voteObj = new DAOADTVote();
				int k;
				for(k = 0; k < qnResults.size(); k++)
				{
					DAOADTVote obj = (DAOADTVote) qnResults.get(k);

					if(obj.QuestionId.intValue() == questionId && obj.ObjectType == questionObjectType && obj.InstanceId == questionInstanceId)
					{
						// multi-select questions (other than comment boxes) collect all their results in one vote
						if(this.poll.Questions[i].SelectionType != 2 || this.poll.Questions[i].Type == 3)
						{
							this.votes.addElement(obj);
							break;
						}
						else
						{
							if(voteObj.RecordList == null)
								voteObj.RecordList = new Vector();
							voteObj.RecordList.add(obj);
						}
					}
				}
				// only a question whose row was found leaves the loop early
				if(k == qnResults.size())
				{
					// For example, a multi-select question 5 with stored rows for options 2 and 4
					// arrives here with both rows in RecordList. A single-select question with no
					// row arrives here empty.
					voteObj.QuestionId = questionId;
					voteObj.ObjectType = questionObjectType;
					voteObj.InstanceId = questionInstanceId;
					this.votes.addElement(voteObj);
				}
			}
		}
	}

	/**
	 * By default the poll is read by the id itself. Object types 23003, 10062 and 12000111 instead
	 * follow a poll column on the Agenda, Exhibitor or ConfexPaper row and choose the matching
	 * end-time query; type 10046 reads one question's JSON.
	 */
	public void Load(Cookie cookie, int id)
	{
		setInstanceId(id);
		// Cached here, because LoadVotes and saveQuestionResponse use this field rather than
		// calling getObjectType again.
		objectType = getObjectType();
		String sql = "SELECT Json FROM Poll WHERE Id = " + Integer.toString(id);
		String dateSql = "";
		if(getObjectType() == 23003)
		{
			sql = "SELECT Json FROM Poll WHERE Id = (SELECT Poll FROM Agenda WHERE Id = " + Integer.toString(id) + ")";
			dateSql = AGENDAENDTIME;
		}
		if(getObjectType() == 10062)
		{
			sql = "SELECT Json FROM Poll WHERE Id = (SELECT cExhibitorFBPoll FROM Exhibitor WHERE Id = " +
					Integer.toString(id) + ")";
			dateSql = EXHIBITORFEEDBACK_ENDTIME;
		}
		if(getObjectType() == 12000111)
		{
			sql = "SELECT Json FROM Poll WHERE Id = (SELECT cPoll FROM ConfexPaper WHERE cId = " + Integer.toString(id) + ")";
			dateSql = PAPERENDTIME;
		}
		if(getObjectType() == 10046)
		{
			sql = "SELECT cJson FROM Question WHERE cId = " + Integer.toString(id);
		}

		//PROGRAM FEEDBACK WORKCONNECTED(default false)
		workConnected = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2814)).equals("1");

		// A null reply or an empty record list leaves poll null, so the display block below is
		// skipped.
		DAOInstanceData daoInstanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, _layout.getEventId());
		DAOInstanceData pollTimeDao = null;
		if(daoInstanceData != null && daoInstanceData.RecordList.size() > 0)
		{
			if(objectType == 10046)
			{
				try
				{

					DAOInstanceData resultData = (DAOInstanceData) daoInstanceData.RecordList.elementAt(0);
					DAOPropertyData pdata = (DAOPropertyData) resultData.DataList.elementAt(0);
					JSONObject jObj = new JSONObject(pdata.Value);
					this.liveQuestion = new DAOADTPollQuestion();
					this.liveQuestion.fromJSON(jObj);
				}
				catch(Exception e)
				{
					RenvoliaException.InnerException((e));
					this.setStatus("Failed to load the poll.", 3);
					return;
				}

				// A live question with no options shows nothing.
				if(liveQuestion.Options.length <= 0)
					return;

				showLiveQuestion();
			}
			else
			{
				try
				{
					DAOInstanceData resultData = (DAOInstanceData) daoInstanceData.RecordList.elementAt(0);
					DAOPropertyData pdata = (DAOPropertyData) resultData.DataList.elementAt(0);
					JSONObject jObj = new JSONObject(pdata.Value);
					this.poll = new DAOADTPoll();
					this.poll.fromJSON(jObj);
					// The poll's own end time is the default; for the three related-item types it
					// is overwritten just below.
					endDate = new Date(Long.parseLong(Utilities.jsonStringToDateTicks(poll.EndTime)));
					// the feedback end time comes from the related item's end time plus the configured minutes
					if(objectType == 23003 || objectType == 12000111 || objectType == 10062)
					{
						if(objectType == 10062)
							pollTimeDao = StoreMgr.FilterResultStore.GetRowsForRawSQL(dateSql, null, _layout.getEventId());
						else
							pollTimeDao = StoreMgr.FilterResultStore.GetRowsForRawSQL(dateSql, new String[] { Integer.toString(id) }, _layout.getEventId());
						resultData = (DAOInstanceData) pollTimeDao.RecordList.elementAt(0);
						pdata = (DAOPropertyData) resultData.DataList.elementAt(0);
						endDate = new Date(Long.parseLong(pdata.Value));
					}
					// Fresh response key for a new sitting.
					this.response = Utilities.getId(_layout.getEventId());
				}
				catch(Exception e)
				{
					RenvoliaException.InnerException((e));
					this.setStatus("Failed to load the poll.", 3);
					// Clearing poll makes the display block below skip this poll.
					this.poll = null;
				}
			}

		}

		if(this.poll != null)
		{
			// Expansion must come before LoadVotes, because stored rows are matched against the
			// expanded questions' object type and instance id.
			if(objectType == 23003)
				reConstructPoll(this.poll);

			//PROGRAM FEEDBACK WORKCONNECTED
			if(workConnected == false || this.poll.Type == 6)
			{
				// With VoteType 2, earlier answers are not reloaded, so each sitting starts blank
				// under a new response key.
				if(this.poll.VoteType != 2)
					LoadVotes();
			}

			// The count is taken after expansion, so navigation covers every author copy.
			this.totalQCount = this.poll.Questions.length;

			this.currentQNo = 0;
			
			GTMLoadDetails();
			
			this.showQuestion(currentQNo);
		}
	}

	/**
	 * Replaces poll.Questions with a renumbered array in which each question containing the author
	 * key appears once per session author, with the author's name, object type and instance id.
	 * For example, with two authors, A, "Rate key", B becomes A(1), two rated copies (2, 3), B(4).
	 * With no authors, the keyed question is dropped entirely.
	 */
	public void reConstructPoll(DAOADTPoll poll)
	{
		DAOInstanceData uaFilterData = null;

		Vector params = new Vector();
		params.add(Integer.toString(getInstanceId()));
		if(getObjectType() == 23003)
		{
			try
			{
				uaFilterData = FilterRequestLocal.RunFilter(FID_BEE_MC_SESSION_AUTHORS, params, _layout.getEventId());
			}
			catch(Exception e)
			{
				// If the author lookup fails, the author list stays empty, which drops every keyed
				// question.
				e.printStackTrace();
			}
		}

		Vector authors = new Vector();
		if(uaFilterData != null && uaFilterData.RecordList != null)
		{
			int authorCount= uaFilterData.RecordList.size();
			for(int i = 0; i < authorCount; i++)
			{
				DAOInstanceData daoInstanceData = (DAOInstanceData) uaFilterData.RecordList.elementAt(i);
				String displayName = ((DAOPropertyData) daoInstanceData.DataList.elementAt(0)).Value;
				int instanceId = Integer.parseInt(((DAOPropertyData) daoInstanceData.DataList.elementAt(1)).Value);
				authors.add(new Author(12000134, instanceId, displayName));
			}
		}

		// questions containing the author key are repeated once for each session author
		Vector qArray = new Vector();
		int questionNo = 1;
		int qCount = poll.Questions.length;
		for(int i = 0; i < qCount; i++)
		{
			DAOADTPollQuestion q = poll.Questions[i];
			if(q.Text.toLowerCase().contains(ConstantString.Misc.AUTHOR_SURVEY_KEY.toLowerCase()))
			{
				for(int j = 0; j < authors.size(); j++)
				{
					Author a = (Author) authors.elementAt(j);

					DAOADTPollQuestion new_q = q.clone();
					// The key is used as a regular expression, and (?i) makes it match any letter
					// case, like the contains check above.
					new_q.Text = new_q.Text.replaceAll("(?i)" + ConstantString.Misc.AUTHOR_SURVEY_KEY, a.name);
					new_q.Order = questionNo;
					new_q.ObjectType = 12000134;
					new_q.InstanceId = a.instanceId;
					qArray.add(new_q);
					questionNo++;
				}
			}
			else
			{
				// Questions that are kept are renumbered in place, so the poll's original question
				// objects change.
				q.Order = questionNo;
				qArray.add(q);
				questionNo++;
			}
		}

		DAOADTPollQuestion[] ar = new DAOADTPollQuestion[qArray.size()];
		for(int i = 0; i < qArray.size(); i++)
		{
			ar[i] = (DAOADTPollQuestion) qArray.elementAt(i);
		}
		poll.Questions = ar;
	}

	/**
	 * After the view shows the question, the Submit action (36) is added only when no row for this
	 * question is stored yet.
	 */
	public void showLiveQuestion()
	{
		String[] parms = { Integer.toString(this.liveQuestion.Id) };
		DAOInstanceData chkOption = StoreMgr.FilterResultStore.GetRowsForRawSQL(OPTIONSELECT, parms, _layout.getEventId());

		boolean alreadyVoted = (chkOption.RecordList != null && chkOption.RecordList.size() > 0) ? true : false;
		_devPollView.showLiveQuestion(this.liveQuestion, alreadyVoted);
		if(alreadyVoted == false)
		{
			this._devComposite.createActionPanel(this.get_container());
			this._devComposite.addActionBottom("Submit", null, 36, 0, null);
			this._devComposite.redrawActions();
		}
	}
	
	void GTMLoadDetails()
	{
		// 2956: analytics enabled flag
		String isGAEnabled = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2956));
		
		// An event is logged only when the composite also has a GTMLoadDetails value; only its
		// first comma-separated part becomes the content type.
		if(isGAEnabled.isEmpty() == false && isGAEnabled.equals("1"))
		{
			String gaContentType = String.valueOf(getCDValue("GTMLoadDetails", ""));
			if(gaContentType != "")
			{		
				int eventId = _layout.getEventId();
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ADDApp.getTheApp().getActivity().getApplicationContext());	
				Bundle param = new Bundle();
				
				String[] arrayGaContentType = gaContentType.split(",");
				
				param.putString(FirebaseAnalytics.Param.CONTENT_TYPE, arrayGaContentType[0]);
				String contentId = String.valueOf(this.poll.Id) + ": " + this.poll.Name; 
				// A longer id-and-name string, for example 120 characters, is cut to its first 99
				// characters.
				if(contentId.length() > 99)
					contentId = contentId.substring(0,99);
				
				param.putString(FirebaseAnalytics.Param.CONTENT_ID, contentId);
				param.putString("group_id", String.valueOf(eventId));
				param.putString("aclid", String.valueOf(Application.getUserId(eventId)));
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param);
			}
		}
	}
	
	/**
	 * The action id is looked up as a key in the JSON from config 2955, and an event is logged
	 * only for actions listed there. The listed object may supply its own contenttype.
	 */
	@Override
	void GTMActionTracking(int actionId)
	{
		// 2956: analytics enabled flag, 2955: tracked actions as JSON
		String isGAEnabled = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2956));
		
		if(isGAEnabled.isEmpty() == false && isGAEnabled.equals("1"))
		{
			String ga_Action = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2955));
			if(ga_Action.isEmpty() == false && ga_Action != ""){
				try
				{	
					JSONObject ga_object = new JSONObject(ga_Action);
				
					if(!ga_object.isNull(String.valueOf(actionId)))
					{
						JSONObject singleObject = (JSONObject)ga_object.get(String.valueOf(actionId));
							
						int eventId = _layout.getEventId();
						FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ADDApp.getTheApp().getActivity().getApplicationContext());	
						Bundle param = new Bundle();	
								
						if(singleObject.has("contenttype"))						
							param.putString(FirebaseAnalytics.Param.CONTENT_TYPE, singleObject.getString("contenttype"));
						
						String contentId = String.valueOf(this.poll.Id) + ": " + this.poll.Name; 
						if(contentId.length() > 99)
							contentId = contentId.substring(0,99);
						param.putString(FirebaseAnalytics.Param.CONTENT_ID, contentId);
						param.putString("group_id", String.valueOf(eventId));
						param.putString("aclid", String.valueOf(Application.getUserId(eventId)));
						mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param);	
					}	
				}	
				catch(JSONException e)
				{
					e.printStackTrace();
				}	
			}	
		}
	}
	
	/**
	 * A blank vote is created when this index has none yet, so votes.elementAt(qNo) below finds
	 * one. insertElementAt needs qNo to be no larger than the current size, which moving one
	 * question at a time keeps true.
	 */
	public void showQuestion(int qNo)
	{
		if(votes.size() < qNo + 1)
		{
			DAOADTVote voteObj = new DAOADTVote();
			voteObj.QuestionId = new Integer(poll.Questions[qNo].Id);
			voteObj.ObjectType = new Integer(poll.Questions[qNo].ObjectType);
			voteObj.InstanceId = new Integer(poll.Questions[qNo].InstanceId);
			votes.insertElementAt(voteObj, qNo);
		}
		DAOADTPollQuestion q = poll.Questions[qNo];
		DAOADTVote v = (DAOADTVote) votes.elementAt(qNo);
		this._devPollView.showQuestion(q, v, totalQCount);

		this._devComposite.createActionPanel(this.get_container());

		// Previous receives 1 when another action already sits on the bar, otherwise 0.
		boolean showNext = false;
		if(IsNextAvailable())
		{
			showNext = true;
			// for this poll type each answer is saved when moving on,
			// so the user may quit in the middle of the survey
			String nextLabel = "Next";
			if(poll.Type == 6)
				nextLabel = "Save/Continue";
			this._devComposite.addActionBottom(nextLabel, null, 8, 0, null);
		}
		else
		{
			// On the last question, Submit appears only while endDate is still reported as 1
			// against now. Otherwise the last page has no forward action.
			if(1 == Application.getTheApp().GetDeviceFactory().GetUtil().CompareDates(endDate, new Date()))
			{
				showNext = true;
				this._devComposite.addActionBottom("Submit", null, 36, 0, null);
			}
		}

		if(this.IsPreviousAvailable())
			this._devComposite.addActionBottom("Previous", null, 7, (showNext ? 1 : 0), null);

		this._devComposite.redrawActions();
	}

	public void notifyAction(String actionId)
	{
		int actionid = Integer.parseInt(actionId);
		// 8: next question
		if(actionid == 8)
		{
			// Only a valid answer is stored and moves the index on; an invalid one stays on screen
			// with the status set by validateVote.
			DAOADTVote v = _devPollView.getVote();
			if(validateVote(v))
			{
				votes.setElementAt(v, currentQNo);

				// The answer is saved right away for type 6, or for local-mode polls that are
				// still open. Connected polls keep answers in memory until Submit.
				if(poll.Type == 6 || (this.workConnected == false && 1 == Application.getTheApp().GetDeviceFactory().GetUtil().CompareDates(endDate, new Date())))
				{
					saveQuestionResponse(v);
				}
				if(IsNextAvailable())
				{
					currentQNo++;
					_devPollView.clearField();
					showQuestion(currentQNo);
				}
			}
		}
		// 7: previous question
		if(actionid == 7)
		{
			DAOADTVote v = _devPollView.getVote();
			// Going back stores the answer without validation, so partial input survives the move.
			votes.setElementAt(v, currentQNo);
			if(IsPreviousAvailable())
			{
				currentQNo--;
				_devPollView.clearField();
				showQuestion(currentQNo);
			}
		}
		// 36: submit
		if(actionid == 36)
		{
			// Live questions submit the view's selected options rather than votes.
			if(this.objectType == 10046)
				submitLivePoll();
			else
			{
				DAOADTVote v = _devPollView.getVote();
				votes.setElementAt(v, currentQNo);

				if(validateVote(v))
				{
					votes.setElementAt(v, currentQNo);
					submitActionId = actionid;
					submitPollResponse();
				}
			}
		}
		// Action −1 replaces the questions with the poll's result view.
		if(actionid == -1)
		{
			_devPollView.clearField();
			this._devPollView.showPollResult(this.poll.Id);
		}
	}

	/**
	 * Writes one local row per selected option. All rows share one local id and the question id,
	 * and each gets its own numeric id. An exception stops the loop, and rows already written
	 * stay.
	 */
	public void saveLivePollResponses(Integer[] options)
	{
		try
		{
			String localId = Utilities.getId(_layout.getEventId());
			String pollId = Integer.toString(this.liveQuestion.Id);

			for(int i = 0; i < options.length; i++)
			{
				String id = Integer.toString(Utilities.getNumericId(_layout.getEventId()));
				Vector params = new Vector();
				params.addElement(id);
				params.addElement(localId);
				params.addElement(pollId);
				params.addElement(Integer.toString(options[i].intValue()));

				FilterRequestLocal.RunFilter(FID_MCLIENT_INSERT_LIVEQNRESULT, params, _layout.getEventId());
			}
		}
		catch(Exception e)
		{
			Trace.WriteInfo("PollView.saveLivePollResponses", e.getMessage());
			this.setStatus("Save failed. Error - " + e.toString(), 3);
		}
	}

	/** False when the answer could not be stored (the status says so). */
	public boolean saveQuestionResponse(DAOADTVote v)
	{
		// Each record of a grouped vote is saved in turn after the question's object type and
		// instance id are copied onto it. The first failure stops the loop, and earlier records
		// stay saved.
		if(v.RecordList != null)
		{
			DAOADTVote qnResult = null;
			for(int i = 0; i < v.RecordList.size(); i++)
			{
				qnResult = (DAOADTVote) (v.RecordList.elementAt(i));
				qnResult.ObjectType = v.ObjectType;
				qnResult.InstanceId = v.InstanceId;
				if(!saveQuestionResponse(qnResult))
					return false;
			}
			return true;
		}

		try
		{
			String instanceId = ActionRequestLocal.GetCurrentLeadID();
			if(objectType != 12000074)
				instanceId = Integer.toString(getInstanceId());

			String qnrId = Integer.toString(poll.QnrId);
			boolean isNew = false;
			// The ids are written onto the vote object itself, so saving the same answer again,
			// for example after Previous then Next, runs the update filter instead of inserting a
			// second row.
			if(v.Id == null)
			{
				v.Id = Integer.toString(Utilities.getNumericId(_layout.getEventId()));
				v.LocalId = Utilities.getId(_layout.getEventId());
				isNew = true;
			}

			String id = v.Id;
			String localId = v.LocalId;
			String questionId = Integer.toString(v.QuestionId.intValue());
			String optionId = Integer.toString(v.OptionId);
			String data = v.Data;
			// A null text is sent to the filter as an empty string.
			if(data == null)
				data = "";
			String isDeleted = Integer.toString(v.IsDeleted);
			String voteObjectType = Integer.toString(v.ObjectType);
			String voteInstanceId = Integer.toString(v.InstanceId);


			Vector params = new Vector();

			if(isNew)
			{
				params.addElement(id); //Id
				params.addElement(localId); //IdLocal
				params.addElement(qnrId); //QnrId
				params.addElement(questionId); //QuestionId
				params.addElement(optionId); //OptionId
				params.addElement(data); //OptionData
				// RelObj and RelId hold the composite's object type and instance (or lead id).
				// cObjectType and cInstanceId hold the question's own values, which differ for
				// author copies.
				params.addElement(Integer.toString(objectType)); //RelObj
				params.addElement(instanceId); //RelId
				params.addElement(this.response); // Response
				params.addElement(isDeleted); //IsDeleted
				params.addElement(voteObjectType); //cObjectType
				params.addElement(voteInstanceId); //cInstanceId

				FilterRequestLocal.RunFilter(FID_BEE_MC_INSERTQNRESULT_NEW, params, _layout.getEventId());
			}
			else
			{
				// The update matches on local id and changes only the option, the text and the
				// deleted flag.
				params.addElement(localId);
				params.addElement(optionId);
				params.addElement(data);
				params.addElement(isDeleted);

				FilterRequestLocal.RunFilter(FID_BEE_MC_UPDATEQNRESULT, params, _layout.getEventId());
			}
		}
		catch(Exception e)
		{
			Trace.WriteInfo("PollView.submitPollResponse", e.getMessage());
			this.setStatus("Save failed. Error - " + e.toString(), 3);
			return false;
		}
		return true;
	}

	/**
	 * The cookie carries the selected options so Notify can read them back and store them once the
	 * server accepts.
	 */
	public void submitLivePoll()
	{
		Integer[] options = this._devPollView.getLiveVotes();
		if(options.length <= 0)
		{
			this.setStatus("Please select a response before you proceed.", 2);
			return;
		}
		try
		{
			String userId = Integer.toString(Application.getUserId(_layout.getEventId()));
			Cookie c = new Cookie("CU_SUBMIT_LIVE_FEEDBACK", null, options, _layout.getEventId());

			Object[] params = { Integer.toString(this.liveQuestion.Id), options, userId };
			CommMgr.execute(true, c, "CU_SUBMIT_LIVE_FEEDBACK", this, params );


		}
		catch(Exception e)
		{
			RenvoliaException.InnerException((e));
			this.setStatus("Save failed. Error - " + e.toString(), 3);;
		}
	}

	public void submitPollResponse()
	{
		// In connected mode, grouped votes are flattened into their non-deleted records and single
		// votes are sent as they are, all in one request.
		if(true == this.workConnected && poll.Type != 6)
		{
			Vector ql = new Vector();
			for(int i = 0; i < votes.size(); i++)
			{
				DAOADTVote v = (DAOADTVote) votes.elementAt(i);
				if(v.RecordList != null)
				{
					for(int k = 0; k < v.RecordList.size(); k++)
					{
						DAOADTVote record = (DAOADTVote) v.RecordList.elementAt(k);
						record.ObjectType = v.ObjectType;
						record.InstanceId = v.InstanceId;
						if(record.IsDeleted == 0)
							ql.add(record);
					}
				}
				else
					ql.add(v);
			}

			DAOADTVote[] vl = new DAOADTVote[ql.size()];
			ql.toArray(vl);

			try
			{
				int qnrId = poll.QnrId;

				Cookie c = new Cookie("CU_SUBMIT_FEEDBACK", _layout.getEventId());

				Object[] params = { Integer.toString(getObjectType()), Integer.toString(getInstanceId()), Integer.toString(qnrId), vl, Integer.valueOf(Application.getUserId(_layout.getEventId())) };

				CommMgr.execute(true, c, "CU_SUBMIT_FEEDBACK", this, params );
				// Tracking uses submitActionId, which notifyAction set to 36 before calling here.
				GTMActionTracking(submitActionId);
			}
			catch(Exception e)
			{
				RenvoliaException.InnerException((e));
				this.setStatus("Save failed. Error - " + e.toString(), 3);;
			}

		}
		else
		{
			String endTicks = Utilities.jsonStringToDateTicks(poll.EndTime);
			long reminderTicks = Long.parseLong(endTicks);
			Date notificationDate = new Date(reminderTicks);
			String notificationDateStr = Application.getTheApp().GetDeviceFactory().GetUtil().getDateTimeString("yyyy-MM-dd HH:mm:ss", notificationDate);

			int i = 0;
			try
			{
				// Otherwise every answer is written locally; a failed one ends the submit with its
				// status. A forward sync is then started only when the device is online.
				for(i = 0; i < votes.size(); i++)
				{
					DAOADTVote v = (DAOADTVote) votes.elementAt(i);
					if(!saveQuestionResponse(v))
						return;
				}

				this.setStatus(poll.Type == 6 ? "Saved." : "Thank you for your feedback.", 1);

				if(Application.getTheApp().isConnected().isConnected())
				{
					Application.getTheVM().DoForwardSync(_layout.getEventId());
				}

				// when the poll shows its result and the device is online, display the result instead of closing
				if(objectType==23009 && poll.ResultType==2 &&
						Application.getTheApp().isConnected().isConnected())
				{
					_devPollView.clearField();
					_devPollView.showPollResult(this.poll.Id);
				}
				else
				{
					// Dirty is cleared before the layout is notified with action 36 and this
					// cell's ordinal, so control passes back to the layout.
					setDirty(false);
					_layout.Notify(36, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
				}
			}
			catch(Exception e)
			{
				Trace.WriteInfo("PollView.submitPollResponse", e.getMessage());
				this.setStatus("Save failed. Error - " + e.toString(), 3);
			}
		}
	}

	/**
	 * Replies are routed by the cookie's method name. For feedback, a result with ErrorCode 0
	 * shows the poll result, a nonzero code shows only its message, and a missing result object
	 * counts as success and hands back to the layout.
	 */
	public void Notify(ExecutionContext ec, Response r)
	{
		Cookie c = (Cookie) ec.getCookie();
		if(c.getMethod().equals("CU_SUBMIT_FEEDBACK"))
		{
			ErrorObject e = r.getError();
			if(e.getErrorCode() == 0)
			{
				DAOADTPollResult pr = null;
				if(r.getRetObject() != null)
					pr = (DAOADTPollResult) r.getRetObject();
				
				if(pr != null)
				{
					this.setStatus(pr.Message, 1);
					if(pr.ErrorCode != 0)
						return;

					_devPollView.clearField();
					this._devPollView.showPollResult(this.poll.Id);
					return;
				}
				else
				{
					this.setStatus("Thank you for your feedback.", 1);
					setDirty(false);
					_layout.Notify(36, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
				}
			}
			else
			{
				this.setStatus(e.getErrorMsg(), 3);
			}
		}

		if(c.getMethod().equals("CU_SUBMIT_LIVE_FEEDBACK"))
		{
			ErrorObject e = r.getError();
			if(e.getErrorCode() == 0)
			{

				DAOADTPollResult pr = null;
				if(r.getRetObject() != null)
					pr = (DAOADTPollResult) r.getRetObject();
				if(pr == null)
				{
					this.setStatus("Your feedback couldn't be submitted now. Please try again later.", 1);
					return;
				}

				this.setStatus(pr.Message, 1);

				if(pr.ErrorCode != 0)
				{
					// -100: the user has to log in first
					if(-100 == pr.ErrorCode)
					{
						Application.getTheLM().goBack(true);
					}

					// After a rejected live vote, the question is shown again so the user can
					// retry.
					_devPollView.clearField();
					this.showLiveQuestion();
				}
				else
				{
					// The options are stored locally only after the server accepts them, so
					// showLiveQuestion will report the vote as already cast next time.
					Integer[] options = (Integer[]) c.getContext2();
					this.saveLivePollResponses(options);

					Application.getTheLM().goBack(true);
				}
			}
			else
			{
				this.setStatus("Your feedback couldn't be submitted now. Please try again later.", 3);
			}
		}
	}

	/**
	 * Checks the answer for the question at currentQNo, so callers must validate before changing
	 * the index. A text over 500 characters fails first; for example, a 501-character comment gets
	 * the length message and the choice check is skipped.
	 */
	public boolean validateVote(DAOADTVote v)
	{
		boolean valid = true;
		String errorMsg = null;
		
		DAOADTPollQuestion q = poll.Questions[currentQNo];

		// question types: 2 text area, 3 comment box; selection type 2 is multi-select
		if( 2 == q.Type && q.SelectionType == 2 )
		{
			valid = true;
			errorMsg = "";
			for(int i = 0; i < v.RecordList.size(); i++)
			{
				DAOADTVote vv = (DAOADTVote) v.RecordList.elementAt(i);
				// In a grouped vote, only records with OptionId −1 have their text length checked.
				if(vv.OptionId == -1 && vv.Data != null && vv.Data.length() > 500)
				{
					valid = false;
					errorMsg = "Comment should not exceed 500 character.";
				}
			}
			
		}
		else if( (3 == q.Type || 2 == q.Type) && v.Data != null && v.Data.length() > 500 )
		{
			
			valid = false;
			errorMsg = "Comment should not exceed 500 character.";
		}
		
		// Every question except a comment box needs a choice, checked once its comment passed.
		// Multi-select needs at least one non-deleted record with an OptionId other than -1.
		// Single-select needs an OptionId above 0.
		if(3 != q.Type && valid)
		{
			if(q.SelectionType == 2)
			{
				errorMsg = "Please select a response before you proceed.";
				valid = false;
				for(int i = 0; i < v.RecordList.size(); i++)
				{
					DAOADTVote vv = (DAOADTVote) v.RecordList.elementAt(i);
					if(vv.OptionId != -1 && vv.IsDeleted == 0)
					{
						valid = true;
						errorMsg = null;
					}
				}
			}
			else if(v.OptionId <= 0)
			{
				valid = false;
				errorMsg = "Please select a response before you proceed.";
			}
		}

		// An empty message, as left by a passing multi-select text check, shows no status.
		if(errorMsg != null && errorMsg.length() > 0)
			this.setStatus(errorMsg, 2);

		return valid;
	}

	public boolean IsNextAvailable()
	{
		// For example, with 5 questions, Next exists for indexes 0 to 3, and index 4 gets Submit
		// instead.
		return this.totalQCount > currentQNo + 1;
	}

	public boolean IsPreviousAvailable()
	{
		return this.currentQNo != 0;
	}

	public void Reset()
	{
	}

	public String getValue(String fieldName)
	{
		return null;
	}

	public void setValue(String fieldName, String value)
	{
	}

	public void Render(Vector targets)
	{
		super.Render(targets);
		// The base render creates the device composite first; it is then cast to IDevPollView for
		// all display calls.
		_devPollView = (IDevPollView) this.getDevComposite();
	}

	public void Load2(Cookie cookie, String code)
	{
	}

	public void New()
	{
	}
}
