/*
 * Shows a web page inside a device-specific HTML view and builds that page's URL. getURL matches
 * the composite's Name against keywords. A keyword picks a base URL from the event's global config
 * and appends the event id, user id and token; any other name is used as an absolute URL or
 * resolved against a base URL. When the composite has a positive FloorplanPathFilter value, the
 * URL is replaced by an svg reference to a downloaded file, plus an optional booth and extra data.
 * Render sets _devHTMLView and loadCtx, which Load, Load2, getURL and handleLogin use. Login sends
 * a request, and Notify routes the reply to handleLogin, which stores the token and shows the page
 * again.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConfigStrings;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.composite.IDevHTMLView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class HTMLView extends Composite implements INotify {

	/**
	 * Assigned in Render from getDevComposite; it is null until then.
	 */
	protected IDevHTMLView _devHTMLView;
	/**
	 * Booth id taken from Load2's data; getURL's floorplan branch adds it to the URL.
	 */
	String boothToHighlight;
	/**
	 * File URL from Load2's data. While it is still the initial "", the floorplan branch derives
	 * the file URL from the filter record instead.
	 */
	String urlToLoad="";
	/**
	 * Makes the "map is being downloaded" status appear once per view; later calls during a
	 * pending download just return null.
	 */
	boolean svgCheck = true;
	public HTMLView() {
	}

	public HTMLView(Layout layout, LayoutCell lc,
			DAOADTComposite daoADTComposite) {
		super(layout, lc, daoADTComposite);
	}

	@Override
	public Composite Clone(Layout layout, LayoutCell lc) {
		HTMLView moView = new HTMLView();
		moView._layout = layout;
		moView._layoutCell = lc;
		moView._daoADTComposite = _daoADTComposite;

		return moView;
	}

	@Override
	public void Load(Cookie cookie, int instanceId) {
		setInstanceId(instanceId);
		_devHTMLView.Show(getURL());
	}

	/**
	 * Context list from the last Render; getURL reads it in the SCAVENGERHUNT_LEADERBOARD branch,
	 * so that branch needs Render to have run.
	 */
	Vector loadCtx;

	@Override
	public void Render(Vector ctxLst) {
		// The superclass render runs first because the device composite read on the next line
		// comes from it.
		super.Render(ctxLst);
		_devHTMLView = (IDevHTMLView) (getDevComposite());
		loadCtx = ctxLst;
		LayoutContext ctx = (LayoutContext) ctxLst.elementAt(0);
		String data = ctx._contextData;
		String url = getURL();
		// getURL can return null, for example while a floorplan is still downloading; nothing is
		// shown then.
		if (url != null && url.length() > 0) {
			_devHTMLView.Show(url);
		}

	}

	@Override
	public void Load2(Cookie cookie, String data) {
		if (data != null) {
			String[] dataSplit = data.split(ConstantString.STR_URL_DELIMITER);
			String[] instTermSplit = null;
			if (dataSplit != null && dataSplit.length > 0)
				instTermSplit = dataSplit[0].split("!!");
			if (instTermSplit != null && instTermSplit.length > 0)
				setInstanceId(Integer.parseInt(instTermSplit[0]));
			if (instTermSplit != null && instTermSplit.length > 1
					&& getInstanceId() > 0)
				boothToHighlight = instTermSplit[1];
			if (instTermSplit != null && instTermSplit.length > 2){
				this.urlToLoad = instTermSplit[2];
				}
			if (this.urlToLoad != null || this.urlToLoad.length() > 0)
				_devHTMLView.Show(getURL());
		}
	}

	/**
	 * Keywords are compared without regard to case. Each call re-reads config and user data, and
	 * the ACTIVITYFEED branch writes its read marker on every call. The floorplan branch can
	 * return null.
	 */
	public String getURL() {
		String url;
		final String TRIVIA_URL = "TRIVIA";
		final String ACTIVITYFEED = "ACTIVITYFEED";
		final String CREATEANNOUNCEMENT = "CREATEANNOUNCEMENT";
		final String FINDMATCH="FINDMATCH";
		final String WAYFINDING="WAYFINDING";
		final String CECREDITS="CECREDITS";
		final String ACTIVITYLEADERBOARDURL="ACTIVITYLEADERBOARD";
		final String SCAVENGERHUNT_LEADERBOARD="SCAVENGERHUNT_LEADERBOARD";
		final String BRAINDATE="BRAINDATE";
		if (getDAOADTComposite().Composite.Name.equalsIgnoreCase(TRIVIA_URL)) {
			// The base URL comes from the event's global config, and the user token is added as
			// the "token" query parameter.
			String twUrl = StoreMgr.getGlobalConfig(_layout.getEventId())
					.GetValue(Integer.toString(2398));

			url = twUrl + "?token="
					+ Application.getUserToken(_layout.getEventId());
		} else if(getDAOADTComposite().Composite.Name.equalsIgnoreCase(ACTIVITYFEED)){
			String twUrl = StoreMgr.getGlobalConfig(_layout.getEventId())
					.GetValue(Integer.toString(2519));

			url = twUrl + "?token="
					+ Application.getUserToken(_layout.getEventId());
			// mark the activity wall as read
			activityWallViewed();

		}
		
		else if(getDAOADTComposite().Composite.Name.equalsIgnoreCase(CREATEANNOUNCEMENT)){
			url = ConfigStrings.STR_EVENT_ADMIN_URL+"/login-internal?token="+Application.getUserToken(_layout.getEventId())+"&modulekey=MOBILE_APP_ADMIN";
		}
		else if(getDAOADTComposite().Composite.Name.equalsIgnoreCase(FINDMATCH)){
			String twUrl = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2715));
			int userId = Application.getUserId(_layout.getEventId());
			String userToken = Application.getUserToken(_layout.getEventId());
			// Nothing is added between the base and the event id, so the configured base must end
			// with its own separator. With base "B", event 5, token "t" and user 9, the result is
			// "B5/t/9/1".
			url = twUrl + Integer.toString(_layout.getEventId()) + "/" + userToken + "/" + Integer.toString(userId) + "/1";
   
		}
		else if(getDAOADTComposite().Composite.Name.equalsIgnoreCase(WAYFINDING)){
			String twUrl = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2931));
			url = twUrl+"/"+_layout.getEventId();
		}
		else if(getDAOADTComposite().Composite.Name.equalsIgnoreCase(CECREDITS)){
			String credURL = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2786));
			int userId = Application.getUserId(_layout.getEventId());
			String userToken = Application.getUserToken(_layout.getEventId());
			// The order differs from FINDMATCH, with user before token: "C", 5, 9 and "t" give
			// "C5/9/t".
			url = credURL+Integer.toString(_layout.getEventId())+"/"+Integer.toString(userId)+"/"+userToken;
		}
		else if(getDAOADTComposite().Composite.Name.equalsIgnoreCase(ACTIVITYLEADERBOARDURL)){
			String actLdrBrdURL = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2887));
			String userToken = Application.getUserToken(_layout.getEventId());
			url = actLdrBrdURL+"/"+Integer.toString(_layout.getEventId())+"/"+userToken;
		}
		else if(getDAOADTComposite().Composite.Name.equalsIgnoreCase(SCAVENGERHUNT_LEADERBOARD)){
			
			// Stays 0 when no context has the matching property id; if several match, the last one
			// wins.
			int gameCriteriaId = 0;
			Vector ctxs= loadCtx;
			for(int i=0;i<ctxs.size();i++){
				LayoutContext ctx = (LayoutContext) ctxs.elementAt(i);
				if(ctx._contextPropId == 1200020501){
					gameCriteriaId = Integer.parseInt(ctx._value.toString());
				}
			}
			String shLdrBrdUrl = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2912));
			int userId = Application.getUserId(_layout.getEventId());
			String userToken = Application.getUserToken(_layout.getEventId());
			
			url = shLdrBrdUrl+"/"+_layout.getEventId()+"/"+userToken+"/"+gameCriteriaId+"/"+userId;
		}else if(getDAOADTComposite().Composite.Name.equalsIgnoreCase(BRAINDATE)) {
			int eventId = _layout.getEventId();
			String brainDateURL = StoreMgr.getGlobalConfig(eventId).GetValue(Integer.toString(2965));
			
			int userId=Application.getUserId(eventId);
			Vector vector = new Vector(1);
            vector.addElement(userId+"");
            DAOInstanceData userResults=null;
 			try {
 				// The filter is run with the user id as its only parameter; the token is read from
 				// the first field of the first record ("" when there is none).
 				userResults = FilterRequestLocal.RunFilter(12009077, vector, eventId);
 			} catch (Exception e) {
 				// Filter failures are rethrown unchecked, so they leave getURL.
 				throw new RuntimeException(e);
 			}
 			String userToken = FilterRequestLocal.GetReturnValue(userResults);

			// An empty config value makes the composite's own name the URL.
			if(!brainDateURL.equals(""))
				url = brainDateURL.trim()+userToken;
			else
				url = getDAOADTComposite().Composite.Name;
			}
		else if (!(getDAOADTComposite().Composite.Name.startsWith("http://") ||getDAOADTComposite().Composite.Name.startsWith("https://")))
			{
			// relative paths are resolved against the base URL
			if (getDAOADTComposite().Composite.Name.startsWith("./"))
				url = ConfigStrings.STR_URL + getDAOADTComposite().Composite.Name.substring(1);
			else if (getDAOADTComposite().Composite.Name.startsWith("../"))
				url = ConfigStrings.STR_URL+"/" + getDAOADTComposite().Composite.Name;
			else
				url = getDAOADTComposite().Composite.Name;
			
			}
		else {
			url = getDAOADTComposite().Composite.Name;
		}
		
		// The value is -1 when not configured. Only a positive filter id enables this branch, and
		// it discards the URL built above.
		int svgFilter = getCDValue("FloorplanPathFilter", -1);
		String boothId = null;
		String exhbtnData="";
		if (svgFilter > 0) 
		{
			String svgFullPath="";
			String[] params={Integer.toString(getInstanceId())};
			// The filter's local SQL runs with the instance id as its only parameter. In the first
			// record, field 0 is the short file path and field 1 is extra data appended to the
			// URL.
			DAOInstanceData svg= StoreMgr.FilterResultStore.GetRowsForRawSQL(Application.getTheOfflineHelper().getLocalSQL(svgFilter),params,_layout.getEventId());
			if(svg.RecordList != null && svg.RecordList.size()>0){
				 DAOInstanceData recVal=(DAOInstanceData)svg.RecordList.elementAt(0);
			     String fShortP=((DAOPropertyData)recVal.DataList.elementAt(0)).Value;
			     String fileUrl = urlToLoad;
			     if (fileUrl == "") {
						// With no short path and no file URL there is nothing to load, so null is
						// returned.
						if (fShortP == null) {
							return null;
						}
						fileUrl = Application.getTheApp().GetDeviceFactory().GetUtil().prepareImageUrl(fShortP);
					}
			     // 2 = downloaded
			     if (Application.getTheDM().getDownloadStatus(
							fileUrl) != 2) {
						// The file is queued and null is returned, so the caller must try again
						// once the download manager reports it as downloaded. The first time, the
						// status message is also shown and the view is cleared.
						Application.getTheDM().AddDocToDownload(fileUrl, _layout.getEventId(),
								null);
						if (svgCheck) {
							svgCheck = false;
							Application
									.getTheApp()
									.GetDeviceFactory()
									.GetConfirmation()
									.showStatus(
											"The map is being downloaded for first time use, please try again after a few moments. Thank you.");
							_devHTMLView.Show(null);
						}
						return null;
					} else {
						svgFullPath = Application.getTheDM().getDownloadedPath(
								fileUrl);

					}
			     exhbtnData=((DAOPropertyData)recVal.DataList.elementAt(1)).Value;
			}
			
			// With no matching record, svgFullPath stays "" and the URL is "svg=". A full result
			// looks like "svg=/files/map.svg&booth=B17" followed by the extra data. That data is
			// appended as is, so it must carry its own "&".
			url = String.format("svg=%s",svgFullPath);
			String boothIdTemp = this.boothToHighlight;
			// A blank booth from Load2 is ignored, and a booth found by the resolver filter
			// replaces it.
			if(boothIdTemp != null && boothIdTemp.trim().length()>0)
				boothId=this.boothToHighlight;
			// a booth found by the resolver filter takes precedence
			int boothIdFilter = getCDValue("FloorplanBoothResolverFilter", -1);
			if (boothIdFilter > 0) 
			{
				String[] paramsBoothId={Integer.toString(getInstanceId())};
				DAOInstanceData tmpBoothId= StoreMgr.FilterResultStore.GetRowsForRawSQL(Application.getTheOfflineHelper().getLocalSQL(boothIdFilter),paramsBoothId,_layout.getEventId());
				if(tmpBoothId.RecordList != null && tmpBoothId.RecordList.size()>0)
				{
					 DAOInstanceData bootVal=(DAOInstanceData)tmpBoothId.RecordList.elementAt(0);
				     boothId=((DAOPropertyData)bootVal.DataList.elementAt(0)).Value;
				}
			}
		    
			if(boothId !=null && boothId.length()>0)
				url+=String.format("&booth=%s", boothId);
			if(exhbtnData!=null && exhbtnData.length()>0)
				url+=exhbtnData;
		    
		}
		
		return url;
	}

	
	private void activityWallViewed() {
		// Stores the current time in seconds as the activity-wall counter for this attendee.
		// Storage errors are rethrown unchecked.
		int eventId=_layout.getEventId();
		int attndId=Application.getUserId(eventId);
		long unixTime = System.currentTimeMillis() / 1000L;
		String sql="INSERT OR REPLACE INTO ItemCounter (AttendeeId,Counter,Count) VALUES ("+attndId+",'"+ConstantString.Misc.ACTIVITY_WALL_NOTIFICATION + "', "+unixTime+")";
		try {
			StoreMgr.getDevStore(eventId).execRawSql(sql, null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		
	}
	@Override
	public String getValue(String key) {
		if (key.equals("-1")) {
			return Integer.toString(getInstanceId());
		} else
			return null;
	}

	@Override
	public void setValue(String key, String value) {
		if (key.equals("-1")) {
			setInstanceId(Integer.parseInt(value));
		}
	}

	@Override
	public void Reset() {
	}

	@Override
	public void New() {
	}

	/**
	 * Config value 5 for the event is the JSON login request; when it is null, nothing is sent.
	 * Errors from parsing, cookie creation or sending all end in the outer catch, which shows the
	 * message. The reply comes back later through Notify.
	 */
	public void Login() {
		try {
			// Read config setting
			String contextData = Application.getTheConfigMgr()
					.getValue(5,GetLayout().getEventId());

			if (contextData != null) {
				JSONObject reqObject;
				try {
					reqObject = new JSONObject(contextData);
				} catch (JSONException e) {
					RenvoliaException.InnerException(e);
					throw e;
				}

			
				Cookie cookie = null;
				try {
					cookie = new Cookie("EZREADER_LOGIN", null, reqObject, _layout.getEventId());
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
					throw e;
				}

				try {
					CommMgr.execute(true, cookie, "EZREADER_LOGIN",
							this,
							new Object[] { reqObject, "app" });
				} catch (Exception e1) {
					RenvoliaException.InnerException(e1);
					e1.printStackTrace();
					throw e1;
				}
			} // contextData != null
		} catch (Exception e) {
			Confirmation.showStatus(e.getMessage());
		}
	}

	@Override
	public void Notify(ExecutionContext ctx, Response response) {
		Cookie cookie = (Cookie) (ctx.getCookie());
		if (cookie.getMethod().equals("EZREADER_LOGIN")) {
			handleLogin(response, cookie);
		}

	}

	@Override
	public void notifyAction(String ID) {
	}

	/**
	 * There are three outcomes. A transport error, a non-zero response error code, shows "Login
	 * failed.". An auth error shows the server's message and returns. Success stores the token,
	 * then rebuilds the URL so the page loads with that token.
	 */
	private void handleLogin(Response response, final Cookie cookie) {
		boolean loginSuccess = false;
		String userToken = null;

		if (response.getError().getErrorCode() == 0) {
			if (((DAOAuthResult) response.getRetObject()).ErrorCode == 0) {
				loginSuccess = true;
				userToken = ((DAOAuthResult) response.getRetObject()).Token;

			} else {
				Confirmation.showStatus(((DAOAuthResult) response
						.getRetObject()).ErrorMsg);
				return;
			}
		}

		if (loginSuccess) {

			Application.setUserToken(userToken, GetLayout().getEventId());

			_devHTMLView.Show(getURL());
		} else {
			Confirmation.showStatus("Login failed.");
		}

	}

}
