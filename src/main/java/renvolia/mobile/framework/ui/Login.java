/*
 * Login form composite that shows credential fields, builds a fixed set of login actions, sends
 * login-related requests to the server and handles their replies. Render loads the composite-data
 * flags, then ReRender rebuilds the action bar with built-in negative-id actions ahead of the
 * server-supplied ones. notifyAction sends a request through CommMgr with this object as the
 * listener, and Notify routes each reply by the cookie's method name. After the server accepts the
 * user, and after an optional terms-and-conditions step, handleLogin(result, ...) stores
 * credentials and sets the token, user id and home layout for the event. GetLoginCredential and
 * getInstanceData both turn group fields into login data through the login scheme mappings, one
 * reading stored credentials and the other reading the form.
 */
package renvolia.mobile.framework.ui;

import android.widget.Toast;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConfigStrings;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.IDevTAndC;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLoginSchemeMapping;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class Login extends FormView implements INotify
{

	/**
	 * Set from DoLogin's argument on every call.
	 */
	boolean _autoLogin = false;
	/**
	 * These three defaults are overwritten by LoadLoginCompData before ReRender reads them to
	 * decide which actions to add.
	 */
	boolean _showResetPassword = false;
	boolean _showEmailMeMyPassword = true;
	boolean _showRenvoliaSupport = true;
	/**
	 * Alternate link from composite data, with its placeholder replaced; ReRender adds it only
	 * when it is non-empty.
	 */
	private String _MCAlternateLink;

	public Login()
	{
	}

	public Login(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		// The clone shares the same _daoADTComposite reference, but its flags and link keep their
		// defaults until its own Render calls LoadLoginCompData.
		Login composite = new Login();
		composite._daoADTComposite = _daoADTComposite;
		composite._layout = layout;
		composite._layoutCell = layoutCell;
		return composite;
	}

	/**
	 * True only when the first property in DataList has a non-blank value; for example "  " trims
	 * to empty and gives false. A null instData, which GetLoginCredential returns after a "Failed"
	 * status, also gives false.
	 */
	private boolean isCredentialPresent(DAOInstanceData instData)
	{
		if (instData != null)
		{
			if (instData.DataList != null)
			{
				// Check username is not blank
				DAOPropertyData dtUsername = (DAOPropertyData) instData.DataList.elementAt(0);
				if (dtUsername != null)
				{
					if (dtUsername.Value != null && dtUsername.Value.trim().length() > 0)
						return true;
				}
			}
		}
		return false;
	}

	@Override
	public void Render(Vector filters)
	{
		// _group is set from the composite metadata before anything is drawn.
		_group = (DAOADTGroup) _daoADTComposite.Meta;
		this.LoadLoginCompData();

		try
		{
			// With stored credentials, an event that needs on-demand login and has no login yet
			// (loggedInForEvent returns 0) first asks the layout manager for the post-login
			// layout. Both branches end in ReRender(null), so the filters passed in are not
			// forwarded.
			if (isCredentialPresent(GetLoginCredential()))
			{
				if (Application.eventNeedsOnDemandLogin(_layout.getEventId()))
				{
					if (Application.loggedInForEvent(_layout.getEventId()) == 0)
					{
						Application.getTheLM().getPostLoginLayout();
					}
				}
				this.ReRender(null);
			}
			else
				this.ReRender(null);
		}
		catch (Exception e)
		{
			// Failures are handed to RenvoliaException.InnerException and are not rethrown.
			RenvoliaException.InnerException(e);
		}
	}

	public void ReRender(Vector filters)
	{
		// save off preset actions, remove, render, and add back.
		DAOCompositeAction[] mActions = _daoADTComposite.Composite.CompositeActions;
		// Clearing the composite actions stops the base render from drawing them; they are
		// restored below and appended after the built-in actions, so the built-in actions are
		// always added first.
		_daoADTComposite.Composite.CompositeActions = null;
		super.Render(filters);
		if (_MCAlternateLink != null && _MCAlternateLink.length() > 0)
			this._devComposite.addLink(_MCAlternateLink);
		
		// The negative ids given to these built-in actions are the ones notifyAction dispatches
		// on: -10, -100, -5, -201 and -8.
		if (_showEmailMeMyPassword)
			this._devComposite.addAction("Email Me My Password", null, -10);

		if (_showRenvoliaSupport)
			this._devComposite.addAction("Renvolia Support", null, -100);
		
		String loginActionText = "Log In using AAN credentials";
		// Only this layout id gets the "Sign In" label, and the same id also skips the OAuth path
		// in notifyAction.
		if(GetLayout().getId() == 12002806)
			loginActionText = "Sign In";
		this._devComposite.addAction(loginActionText, null, -5);
		
		this._devComposite.addAction("Clear AAN credentials", null, -201);
		if (_showResetPassword)
			this._devComposite.addAction("Reset Password", null, -8);

		_daoADTComposite.Composite.CompositeActions = mActions;
		if (null != mActions && 0 < mActions.length)
		{
			for (int ix = 0; ix < mActions.length; ++ix)
			{
				String btnName = mActions[ix].Name;
				// If no name comes from the server, we need to look for the name using the predefined actions which were returned
				if (btnName == null || btnName.equalsIgnoreCase(""))
				{
					for (int pix = 0; pix < _daoADTComposite.Actions.length; ++pix)
					{
						if (_daoADTComposite.Actions[pix].Id == mActions[ix].ActionId)
						{
							btnName = _daoADTComposite.Actions[pix].Name;
							break;
						}
					}
				}
				this._devComposite.addAction(btnName, null, mActions[ix].ActionId);
			}
		}
		// Redrawn once, after both the built-in and the server actions have been added.
		this._devComposite.redrawActions();
		
		// Config key 102 is set to "1" for the event each time the form re-renders.
		Application.getTheConfigMgr().setValue(102, "1", _layout.getEventId());
	}

	/**
	 * Reads composite-data flags with their defaults: reset password off, email-my-password and
	 * support on, link empty.
	 */
	public void LoadLoginCompData()
	{
		this._showResetPassword = getCDValue("ResetPassword", false);
		this._MCAlternateLink = getCDValue("MCAlternateLink", "");
		// Replaces the first occurrence of the literal text "ConstantString.STR_URL" in the link
		// with the configured URL value.
		this._MCAlternateLink = Utilities.replaceFirst(this._MCAlternateLink, "ConstantString.STR_URL", ConfigStrings.STR_URL);
		this._showEmailMeMyPassword = getCDValue("ShowEmailMeMyPassword", true);
		this._showRenvoliaSupport = getCDValue("ShowRenvoliaSupport", true);
	}

	@Override
	public void Notify(ExecutionContext execContext, Response resp)
	{
		// The cookie's method name is the one given when the request was sent, so each reply
		// reaches the handler for the request that caused it.
		Cookie ck = (Cookie) execContext.getCookie();
		String methodName = ck.getMethod();

		if (methodName.equals("EZREADER_LOGIN"))
		{
			this.handleLogin(resp, ck);
		}
		if (methodName.equals("CU_GET_SINGLESIGNON_APS"))
		{
			this.handleLogin(resp, ck);
		}
		if (methodName.equals("CU_GET_SINGLESIGNON_APS_2"))
		{
			this.handleLogin(resp, ck);
		}
		// Only these last two checks are chained with else. EZREADER_RUN_FILTER is the reply to
		// GetOAuthConfig.
		if(methodName.equals("EZREADER_RUN_FILTER")){
			APSOAuthLogin(resp, ck);
		}
		else if (methodName.equals("CU_EMAILMEMYPASSWORD"))
		{
			this.handleEmailMeMyPassword(resp, ck);
		}
	}

	@Override
	public void notifyAction(int actionId, Object arg)
	{
		// Negative ids belong to the built-in actions added in ReRender; every other id goes to
		// the base class.
		if (actionId == -8) // Reset Password
		{
			try
			{
				Application.getTheLM().Load(12000834, null, _layout.getEventId());
			}
			catch (RenvoliaException e)
			{
				RenvoliaException.InnerException(e);
				e.printStackTrace();
			} 
		}
		else if( actionId == -100) // Renvolia Support
		{
			Application.getTheApp().GetDeviceFactory().GetUtil().launchZendeskChat();
		}
		else if (actionId == 12000549)
			super.notifyAction(actionId, arg);
		else if (actionId == -10) // Email me my password.
			emailMeMyPassword(actionId);
		else if (actionId == -5) // Log In using AAN credentials
		{
			// When OAuth login is on for any other layout, pressing login first fetches the OAuth
			// configuration. Otherwise the mandatory fields must pass validation before
			// credentials are posted with DoLogin(false).
			if(Application.isUseOAuthLogin() && GetLayout().getId() != 12002806) 
				GetOAuthConfig(actionId);
			else
			{
				if (validateMandatoryFields())
					DoLogin(false);
			}
		}
		else if (actionId == -201) // Clear AAN credentials
			GetOAuthConfig(actionId);
		else
			super.notifyAction(actionId, arg);
	}

	protected void emailMeMyPassword(int actionId)
	{
		DAOInstanceData dInst = getInstanceData(true);
		// Only an exactly empty value is rejected, so whitespace passes. Index 0 is the first
		// group field that has a login mapping.
		if( ((DAOPropertyData) dInst.DataList.elementAt(0)).Value.equals("") )
		{
			Toast.makeText(ADDApp.getTheApp(), "Please provide email address", Toast.LENGTH_LONG).show();
			return;
		}
		try
		{
			Cookie cookie = new Cookie("CU_EMAILMEMYPASSWORD", null, dInst, _layout.getEventId());
			// The reply returns to Notify as CU_EMAILMEMYPASSWORD, and handleEmailMeMyPassword
			// shows its message. Send failures are only printed and traced.
			CommMgr.execute(true, cookie, "CU_EMAILMEMYPASSWORD", this, new Object[] { dInst });
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("emailMeMyPassword", e.getMessage());
		}
	}

	@Override
	protected boolean validateMandatoryFields()
	{
		return super.validateMandatoryFields();
	}

	@Override
	protected DAOInstanceData getInstanceData(boolean forLoginOrEmailMyPassword)
	{
		// The result keeps only group fields that have a login mapping, in the order of
		// devGroup.Fields, with values looked up by property id in the base form data. A field
		// mapped twice appears twice, and a usage type other than 1, 2, 4 or 5 gets a null value.
		DAOInstanceData formInstData = super.getInstanceData(forLoginOrEmailMyPassword);

		DAOInstanceData daoInstData = new DAOInstanceData();
		daoInstData.InstanceId = this._daoADTComposite.Composite.DataSource;
		daoInstData.DataList = new Vector<>();
		DAOADTGroup devGroup = (DAOADTGroup) this._daoADTComposite.Meta;
		DAOLoginSchemeMapping[] loginMappings = (devGroup).LoginSchemeMapping;
		if (devGroup != null && devGroup.Fields != null)
		{
			for (int ix = 0; ix < devGroup.Fields.length; ix++)
			{
				DAOADTGroupProperty grpProp = devGroup.Fields[ix];

				for (int lmix = 0; lmix < loginMappings.length; lmix++)
				{
					if (grpProp.Id == loginMappings[lmix].PropertyId)
					{
						String dataVal = null;
						if (loginMappings[lmix].PropUsageType == 1) // user name
						{
							for (int vec = 0; vec < formInstData.DataList.size(); vec++)
							{
								DAOPropertyData instData = (DAOPropertyData) formInstData.DataList.elementAt(vec);
								if (instData.Id == grpProp.Id)
								{
									dataVal = instData.Value;
									break;
								}
							}
						}
						else if (loginMappings[lmix].PropUsageType == 2
							|| loginMappings[lmix].PropUsageType == 4) // password or supplementary info
						{
							// now compute the data value from the form data.
							for (int formInstDataEle = 0; formInstDataEle < formInstData.DataList.size(); formInstDataEle++)
							{
								DAOPropertyData instData = (DAOPropertyData) formInstData.DataList
									.elementAt(formInstDataEle);
								if (instData.Id == grpProp.Id)
								{
									dataVal = instData.Value;
									break;
								}
							}
						}
						else if (loginMappings[lmix].PropUsageType == 5) // device info
						{
							// now compute the data value from the form data.
							for (int formInstDataEle = 0; formInstDataEle < formInstData.DataList.size(); formInstDataEle++)
							{
								DAOPropertyData instData = (DAOPropertyData) formInstData.DataList
									.elementAt(formInstDataEle);
								if (instData.Id == grpProp.Id)
								{
									dataVal = instData.Value;
									break;
								}
							}
							// When the form has no value, one property id takes the device IMEI
							// and another takes the event id as a decimal string (event 57 gives
							// "57"). Any other id stays null.
							if (dataVal == null || dataVal.length() == 0)
							{
								// get this from device
								if (grpProp.Id == 2300306)
									dataVal = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
								if (grpProp.Id == 2300304)
									dataVal = Integer.toString(_layout.getEventId());
							}
						}
						else
							dataVal = null;
						daoInstData.DataList.addElement(new DAOPropertyData(grpProp.Id, grpProp.Path, dataVal));
					}
				}
			}
		}
		return daoInstData;
	}
	
	public void APSOAuthLogin(Response resp, Cookie ck)
	{
		// The reply is a filter result: each record holds a key at index 0 and a value at index 1,
		// unknown keys are ignored, and missing settings stay "".
		ErrorObject theErr = resp.getError();
		int errcode = theErr.getErrorCode();
	
		if (errcode == 0)
		{
			DAOInstanceData dInst = (DAOInstanceData) resp.getRetObject();
			DAOInstanceData component;
			String key, val;
	
			String authUrl = "", tokenUrl = "", profileUrl = "", clientId = "", secretKey = "", tokenInServer = "1";
			for (int i = 0; i < dInst.RecordList.size(); i++)
			{
				component = (DAOInstanceData) dInst.RecordList.elementAt(i);
	
				key = ((DAOPropertyData) component.DataList.elementAt(0)).Value;
				val = ((DAOPropertyData) component.DataList.elementAt(1)).Value;
				if (key.equalsIgnoreCase("2347"))
					authUrl = val;
				else if (key.equalsIgnoreCase("2348"))
					tokenUrl = val;
				else if (key.equalsIgnoreCase("2349"))
					profileUrl = val;
				else if (key.equalsIgnoreCase("2350"))
					clientId = val;
				else if (key.equalsIgnoreCase("2351"))
					secretKey = val;
				else if (key.equalsIgnoreCase("2862"))
				{
					// tokenInServer starts as "1" and becomes "0" only when that key is present
					// with any value other than "1".
					if(val.equals("1")) tokenInServer = "1"; // delegate token exchange to server.
					else tokenInServer = "0"; // delegate token exchange on client side.
				}
			}
			ADDApp.getTheApp().showProgress("");
			
			GetLoginCredential();
			
			StoreMgr.getGlobalConfig(Application.getMasterEventId());
			
			int eventId = _layout.getEventId();
			int layoutId = _layout.getId();
			
			Hashtable<String , String> authHashtable = new Hashtable<String, String>();
			authHashtable.put("authUrl", authUrl);
			authHashtable.put("tokenUrl", tokenUrl);
			authHashtable.put("profileUrl", profileUrl);
			authHashtable.put("clientID", clientId);
			authHashtable.put("clientSecret", secretKey);
			authHashtable.put("tokenExchangeInServer", tokenInServer);

			if(ADDApp.getTheApp() != null)
			{ // launch sso.
				// The "ssoaction" extra is always added by GetOAuthConfig. A value of -201 clears
				// the authorization, and any other value (the login action's -5) starts
				// authorization with this form plus the layout and event ids.
				if(((Integer)ck.getExtra("ssoaction")).intValue() == -201){
					ADDApp.getTheApp().clearAPSAuthorization(ADDApp.getTheApp().getActivity(), authHashtable);				
				}
				else{
					ADDApp.getTheApp().authorizeAPS(ADDApp.getTheApp().getActivity(), authHashtable, this, layoutId, eventId);
				}
			}
		}
		else
			Confirmation.showStatus("An error occured.");	
	}
	
	public void GetOAuthConfig(int ssoaction)
	{
		// Runs a fixed filter with a single condition at index 1 set to the event id. The cookie
		// method routes the reply to APSOAuthLogin, and the action id travels as the "ssoaction"
		// extra.
		int eventId = _layout.getEventId();
		DAOFilterRunInfo filterRunInfo = new DAOFilterRunInfo();
		filterRunInfo.FilterId = 12007478;
		try
		{
			// Set condition values
			filterRunInfo.ConditionValues = new Vector<>(1);
			filterRunInfo.ConditionValues.addElement(Utilities.prepareCondition(1, String.valueOf(eventId)));	// filter on EventId

			Cookie cookie = new Cookie("EZREADER_RUN_FILTER", 
									   ConstantString.Misc.APS_SSO_CONFIGURATION, eventId);
			cookie.addExtra("ssoaction", new Integer(ssoaction));
			CommMgr.execute(true, cookie, "EZREADER_RUN_FILTER", this, new Object[] { filterRunInfo });
		}
		catch (Exception failureException)
		{
			RenvoliaException.InnerException(failureException);
		}
	}

	public void DoLogin(boolean forAutoLogin)
	{
		_autoLogin = forAutoLogin;
		DAOInstanceData instData;
		// A manual login reads the form, while an automatic one uses stored credentials, which are
		// null when the last status was "Failed". handleLogin later reads the cookie's
		// getContext2() as the submitted data.
		if (forAutoLogin == false)
		{
			instData = this.getInstanceData(true);
		}
		else
			instData = this.GetLoginCredential();

		Cookie ck = new Cookie("EZREADER_LOGIN", null, instData, _layout.getEventId());

		try
		{
			CommMgr.execute(true, ck, "EZREADER_LOGIN", this, new Object[] { instData, "app" });
		}
		catch (Exception e)
		{

			RenvoliaException.InnerException(e);
			e.printStackTrace();
		}
	}

	private void handleEmailMeMyPassword(Response resp, Cookie ck)
	{
		DAOOpResult result = (DAOOpResult) resp.getRetObject();
		Confirmation.showStatus(result.getMessage());
	}

	private void handleLogin(Response resp, Cookie ck)
	{
		// There are two levels of error: a transport error shows "Login failed.", and a nonzero
		// ErrorCode in the auth result shows the server's own message.
		ErrorObject theErr = resp.getError();

		if (theErr.getErrorCode() == 0)
		{
			final DAOAuthResult result = (DAOAuthResult) resp.getRetObject();
			if (result.ErrorCode != 0)
			{
				Confirmation.showStatus(result.ErrorMsg);
				return;
			}

			// check if there is a TNC flag set for this event
			HashMap<String, String> eventAttributes = (HashMap<String, String>) ActionRequestLocal.getEventAttributes(_layout.getEventId());
			String acceptTnC = Application.getTheConfigMgr().getValue(9, _layout.getEventId());

			// Terms are treated as accepted only when config key 9 equals "1". Otherwise they are
			// shown only if the event has a non-empty TNCTITLE attribute, and with no title the
			// login completes directly.
			if (acceptTnC == null || "" == acceptTnC || !acceptTnC.equals("1"))
			{
				String tncTitle = "";
				if (!eventAttributes.isEmpty() && eventAttributes.get("TNCTITLE") != null)
				{
					tncTitle = eventAttributes.get("TNCTITLE").toString();
				}

				if (tncTitle == "" || tncTitle.length() < 1)
				{
					this.handleLogin(result, ck, (DAOInstanceData) ck.getContext2());
				}
				else
				{
					IDevStore attendeeStore = StoreMgr.getDevStore(_layout.getEventId());
					// The stored credential state for the event is reset before the terms are
					// shown.
					StoreMgr.CredentialStore.Reset(attendeeStore);

					ICallBack termsAndConditionsCallBack = new ICallBack()
					{
						@Override
						public void Call(CallContext context, Object answer)
						{
							// The answer is parsed as an int, so a non-numeric answer throws
							// NumberFormatException. Only 1 continues, using fresh form data from
							// getInstanceData(true) instead of the cookie context; any other
							// answer clears the token set below.
							int acceptedTAndC = Integer.parseInt(answer.toString());
							if (acceptedTAndC == 1)
								handleLogin(result, ck, getInstanceData(true));
							else
							{
								Application.setUserToken("", _layout.getEventId());
							}
						}
					};

					IDevTAndC devTAndC = Application.getTheApp().GetDeviceFactory().GetTermsnConditions();
					devTAndC.setCallback(termsAndConditionsCallBack);
					// set token before showing terms and conditions
					Application.setUserToken(result.Token, _layout.getEventId());
					// show terms and conditions
					devTAndC.show();
				}
			}
			else
				this.handleLogin(result, ck, (DAOInstanceData) ck.getContext2());
		}
		else
			Confirmation.showStatus("Login failed.");
	}

	void handleLogin(DAOAuthResult result, Cookie ck, DAOInstanceData dInstData)
	{
		// Credential persistence, the "Success" login status and the push registration with the
		// user id run first. Any exception there is handed to InnerException, so the session setup
		// below still runs.
		try
		{
			// store user credentials
			PersistCredential(dInstData);
			
			StoreMgr.CredentialStore.StoreLoginStatus("Success", StoreMgr.getDevStore(_layout.getEventId()));

			// Errors from here are only traced, so they don't break the login flow
			Application.getTheApp().handlePNRegRequest(0, "-1", result.UserId, _layout.getEventId());

		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}

		// store last working user info
		String lastUserPass = ((DAOInstanceData) ck.getContext2()).toJSONString();
		Application.getTheConfigMgr().setValue(5, lastUserPass, _layout.getEventId());

		Application.setUserToken(result.Token, _layout.getEventId());
		Application.setUserId(result.UserId, result.LoggedIn, this._layout.getEventId());
		Application.setAttendeeType("11", this._layout.getEventId());
		if (result.AttData != null)
			Application.getTheVM().saveAttendeeDataFromLogin(result.AttData, this._layout.getEventId());

		StoreMgr.getAdMgr(this._layout.getEventId()).Init(_layout.getEventId());

		// The server's NextLayoutId becomes the event's home layout before didLogin is called, so
		// it is in place when login completes.
		Application.setHomeLayoutId(result.NextLayoutId, _layout.getEventId());
		
		// Key 16 is "1" only for CU_GET_SINGLESIGNON_APS; both EZREADER_LOGIN and the "_2" variant
		// store "0".
		if (ck.getMethod().equals("CU_GET_SINGLESIGNON_APS"))
			Application.getTheConfigMgr().setValue(16, "1", _layout.getEventId());
		else
			Application.getTheConfigMgr().setValue(16, "0", _layout.getEventId());
		
		// Called last, after the token, user id, attendee data and home layout have been set.
		Application.didLogin(_layout.getEventId());
	}

	public DAOInstanceData GetLoginCredential()
	{
		// compareTo returns 0 only when the last status equals "Failed", which resetCredentials
		// and invalidateUser both write. In that case no credentials are returned.
		int nLast = StoreMgr.CredentialStore.LastLoginStatus(StoreMgr.getDevStore(_layout.getEventId())).compareTo("Failed");
		if (nLast == 0)
			return null;
		DAOInstanceData daoInstData = new DAOInstanceData();
		daoInstData.InstanceId = this._daoADTComposite.Composite.DataSource;
		daoInstData.DataList = new Vector<>();
		DAOADTGroup devGroup = (DAOADTGroup) this._daoADTComposite.Meta;
		DAOLoginSchemeMapping[] loginMappings = (devGroup).LoginSchemeMapping;
		if (devGroup != null && devGroup.Fields != null)
		{
			for (int ix = 0; ix < devGroup.Fields.length; ix++)
			{
				DAOADTGroupProperty grpProp = devGroup.Fields[ix];
				for (int lmix = 0; lmix < loginMappings.length; lmix++)
				{
					if (grpProp.Id == loginMappings[lmix].PropertyId)
					{
						String dataVal = null;
						// The user name and the password each come from the credential store, and
						// if empty, from the layout manager's data for that property id.
						if (loginMappings[lmix].PropUsageType == 1) // user name
						{
							dataVal = StoreMgr.CredentialStore.GetUser(StoreMgr.getDevStore(_layout.getEventId()));
							if (dataVal == null || dataVal.length() == 0)
								dataVal = Application.getTheLM().getData(grpProp.Id);
						}
						else if (loginMappings[lmix].PropUsageType == 2
							|| loginMappings[lmix].PropUsageType == 4) // password or supplementary info
						{
							dataVal = StoreMgr.CredentialStore.GetPassword(StoreMgr.getDevStore(_layout.getEventId()));
							if (dataVal == null || dataVal.length() == 0)
								dataVal = Application.getTheLM().getData(grpProp.Id);
						}
						else if (loginMappings[lmix].PropUsageType == 5) // device info
						{
							// get this from device
							if (grpProp.Id == 2300306)
								dataVal = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
							if (grpProp.Id == 2300304)
								dataVal = Integer.toString(_layout.getEventId());
						}
						else
							dataVal = null;

						daoInstData.DataList.addElement(new DAOPropertyData(grpProp.Id, grpProp.Path, dataVal));
					}
				}
			}
		}
		return daoInstData;
	}

	/**
	 * Both this method and invalidateUser mark the status "Failed" and clear the stored user and
	 * password, so GetLoginCredential returns null afterwards. This one sets the token to "" and
	 * the user id to 0, while invalidateUser sets the token to null, keeps the user id and clears
	 * config key 5.
	 */
	public static void resetCredentials(int eventId)
	{
		IDevStore attendeeStore = StoreMgr.getDevStore(eventId);
		StoreMgr.CredentialStore.StoreLoginStatus("Failed", attendeeStore);
		Application.setUserToken("", eventId);
		Application.setUserId(0, 0, eventId);
		StoreMgr.CredentialStore.StoreUser("", attendeeStore);
		StoreMgr.CredentialStore.UpdatePassword(null, attendeeStore);
	}

	public static void invalidateUser(int eventId)
	{
		IDevStore attendeeStore = StoreMgr.getDevStore(eventId);
		Application.setUserToken(null, eventId);
		StoreMgr.CredentialStore.StoreLoginStatus("Failed", attendeeStore);
		StoreMgr.CredentialStore.StoreUser("", attendeeStore);
		StoreMgr.CredentialStore.UpdatePassword(null, attendeeStore);
		
		Application.getTheConfigMgr().setValue(5, null, eventId);
	}

	@Override
	public void PersistCredential(DAOInstanceData dInst)
	{
		// Each submitted property whose id matches a mapping is stored: usage 1 as the user, and 2
		// or 4 into the same password slot. With [user, password(2), supplementary(4)] the stored
		// password ends as the supplementary value. Device info is not stored, and a null dInst
		// stores nothing.
		DAOADTGroup devgrp = (DAOADTGroup) this._daoADTComposite.Meta;
		DAOLoginSchemeMapping[] loginMap = devgrp.LoginSchemeMapping;

		if (dInst != null && dInst.DataList != null)
		{
			for (int i = 0; i < dInst.DataList.size(); i++)
			{
				DAOPropertyData prop = (DAOPropertyData) dInst.DataList.elementAt(i);
				for (int map = 0; map < loginMap.length; map++)
				{
					if (prop.Id == loginMap[map].PropertyId)
					{
						if (loginMap[map].PropUsageType == 1)
						{
							StoreMgr.CredentialStore.StoreUser(prop.Value, StoreMgr.getDevStore(_layout.getEventId()));
						}
						else if (loginMap[map].PropUsageType == 2
							|| loginMap[map].PropUsageType == 4)
						{
							StoreMgr.CredentialStore.UpdatePassword(prop.Value, StoreMgr.getDevStore(_layout.getEventId()));
						}
					}
				}
			}
		}
	}

}
