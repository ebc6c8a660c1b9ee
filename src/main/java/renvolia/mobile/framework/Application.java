package renvolia.mobile.framework;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONObject;

import renvolia.mobile.app.market.ADDPurchaseManager;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.LayoutManager;

/**
 * The framework's state and start: the device app it runs in, the master and current event, the
 * login state of each event, the screen stack and the managers the rest of the framework reaches
 * through it.
 */
public class Application
{
	/**
	 * All state is static, so every Application instance shares it, and initEssential resets it
	 * for a new start.
	 */
	private static IDevApp _theApp;
	private static boolean _initialized;

	private static LayoutManager _lm;
	private static VersionMgr _vm;
	public static ConfigMgr configMgr;
	private static OfflineHelper _offlineHelper;
	private static DocumentManager _dm;
	private static PurchaseManager _purchaseManager;
	private static AppConfig _config = new AppConfig();

	public static int masterEventId = -1;
	public static int currentEventId = -1;

	/**
	 * Keyed by the Integer event id. The getters below read a missing key as 0, or as "" for
	 * tokens.
	 */
	private static final Hashtable _userIds = new Hashtable();
	private static final Hashtable _loggedIn = new Hashtable();
	private static final Hashtable _tokens = new Hashtable();
	private static final Hashtable _attendeeTypes = new Hashtable();
	private static final Hashtable _homeLayoutIds = new Hashtable();
	private static final Hashtable _notifyMgrs = new Hashtable();
	private static String _oAuthToken;
	private static boolean _sessionTrackLoad;
	private static boolean _autoSyncEnabled = true;
	private static boolean _workConnected = true;

	/** Object syncs a push asked for before the VersionMgr existed: {objectType, eventId}. */
	private static final Vector _pendingObjectSyncs = new Vector();

	/** ConfigMgr keys: the event's login state (JSON; "0" after a logout), the current event and offline mode (master event). */
	static final int CFG_LOGIN_STATE = 6;
	static final int CFG_CURRENT_EVENT = 1004;
	private static final int CFG_OFFLINE_MODE = 1005;

	public static Object _syncCustomStack = new Object();
	private static Vector _customStack = new Vector();
	private static Object _homeScreen;

	public Application()
	{
	}

	// ---------------------------------------------------------------- start

	/**
	 * Runs on the UI thread before init: forgets the state of an earlier start, keeps the device
	 * app and makes the managers.
	 */
	public void initEssential(IDevApp app)
	{
		// Cleared first, so isInitialized reports false until init has finished again.
		_initialized = false;
		_userIds.clear();
		_loggedIn.clear();
		_tokens.clear();
		_attendeeTypes.clear();
		_homeLayoutIds.clear();
		_notifyMgrs.clear();
		_oAuthToken = null;
		_sessionTrackLoad = false;
		_autoSyncEnabled = true;
		_workConnected = true;
		// A new vector is made under the lock. Code that still holds the old one from
		// getCustomStack keeps seeing the old screens.
		synchronized (_syncCustomStack)
		{
			_customStack = new Vector();
		}
		_homeScreen = null;
		// Scheduled work stops before the stores are reset.
		cancelSchedulers();
		StoreMgr.resetAll();

		_theApp = app;
		masterEventId = app.GetDeviceFactory().GetUtil().getMasterEventId();
		// -1 means no event is current; init restores one from config.
		currentEventId = -1;

		_lm = new LayoutManager();
		_vm = new VersionMgr();
		configMgr = new ConfigMgr();
		_offlineHelper = new OfflineHelper();
		_dm = new DocumentManager();
		_purchaseManager = new ADDPurchaseManager();
		_purchaseManager.init();
	}

	/**
	 * Runs off the UI thread: syncs the master event when its store has no data yet, restores the
	 * current event, the login state and offline mode, and loads the first layout.
	 */
	public void init(IDevApp app) throws Exception
	{
		getTheApp().registerForPN();

		// The master event is synced only when its Event table is missing or empty.
		if (!storeHasRows(masterEventId, "Event"))
			getTheVM().SyncNow(masterEventId, true);

		// Only a stored "1" means offline; a missing value starts connected.
		_workConnected = !"1".equals(configMgr.getValue(CFG_OFFLINE_MODE, masterEventId));
		restoreLoginState(masterEventId);
		// A home layout restored from the login state wins over the Event row's HomeLayoutId.
		if (getHomeLayoutId(masterEventId) == 0)
			setHomeLayoutId(eventInt(masterEventId, "HomeLayoutId"), masterEventId);

		// Only a positive id is restored. The "-1" written by switchEvent, or a missing or
		// unparsable value, leaves no current event.
		int current = parseInt(configMgr.getValue(CFG_CURRENT_EVENT, masterEventId), -1);
		if (current > 0)
		{
			currentEventId = current;
			restoreLoginState(current);
		}

		getTheNM(masterEventId);
		StoreMgr.getAdMgr(masterEventId).Init(masterEventId);
		// Syncs queued by pushes before this point run now, in the order they arrived.
		runPendingObjectSyncs();

		// Set before the first layout is queued, so that layout already sees the framework as
		// initialized.
		_initialized = true;
		loadFirstLayout();
	}

	/** A later start: shows the first layout again. */
	public static void init2() throws Exception
	{
		loadFirstLayout();
	}

	/** The first layout: the master event's login layout while it needs a login, else its home layout. */
	static int firstLayoutId()
	{
		// A missing LoginLayoutId or home layout gives 0.
		return shouldLogin(masterEventId) ? eventInt(masterEventId, "LoginLayoutId") : getHomeLayoutId(masterEventId);
	}

	private static void loadFirstLayout()
	{
		load(firstLayoutId(), masterEventId);
	}

	/** Loads a layout on the UI thread. */
	private static void load(final int layoutId, final int eventId)
	{
		// Runs later on the UI thread. A load failure is only logged and never reaches the caller.
		getTheApp().Enqueue(new Runnable() {
			public void run() {
				try {
					getTheLM().Load(layoutId, null, eventId);
				} catch (RenvoliaException e) {
					RenvoliaException.InnerException(e);
				}
			}
		});
	}

	public static boolean isInitialized()
	{
		return _initialized;
	}

	// ---------------------------------------------------------------- managers

	public static IDevApp getTheApp()
	{
		return _theApp;
	}

	public static LayoutManager getTheLM()
	{
		return _lm;
	}

	public static VersionMgr getTheVM()
	{
		return _vm;
	}

	public static ConfigMgr getTheConfigMgr()
	{
		return configMgr;
	}

	public static OfflineHelper getTheOfflineHelper()
	{
		return _offlineHelper;
	}

	public static DocumentManager getTheDM()
	{
		return _dm;
	}

	public static PurchaseManager getThePurchaseManager()
	{
		return _purchaseManager;
	}

	public static NotifyMgr getTheNM(int eventId)
	{
		// One NotifyMgr per event, made and initialized on first use under the lock, so two
		// threads never make two.
		synchronized (_notifyMgrs)
		{
			NotifyMgr nm = (NotifyMgr)_notifyMgrs.get(Integer.valueOf(eventId));
			if (nm == null)
			{
				nm = new NotifyMgr();
				nm.init(eventId);
				_notifyMgrs.put(Integer.valueOf(eventId), nm);
			}
			return nm;
		}
	}

	public static ConfMenuItemMgr getTheCM(int eventId)
	{
		return StoreMgr.getConfMenuItemMgr(eventId);
	}

	public static AdMgr getTheAM(int eventId)
	{
		return StoreMgr.getAdMgr(eventId);
	}

	public static ConferenceMgr getTheConM(int eventId)
	{
		return StoreMgr.getConferenceMgr(eventId);
	}

	public static ExtLabelMgr getTheEL(int eventId)
	{
		return StoreMgr.getExtLabelMgr(eventId);
	}

	public static AppConfig getTheConfig()
	{
		return _config;
	}

	// ---------------------------------------------------------------- events

	public static int getMasterEventId()
	{
		return masterEventId;
	}

	public static int getCurrentEventId()
	{
		return currentEventId;
	}

	public static boolean isEventApp()
	{
		return getTheApp().GetDeviceFactory().GetUtil().getIsStandaloneEventApp();
	}

	public static boolean getSkipMasterLogin()
	{
		return getTheApp().GetDeviceFactory().GetUtil().getSkipMasterApp();
	}

	/** Sign-in goes through the identity server when the master event's GlobalConfig "UseOAuthLogin" is "1". */
	public static boolean isUseOAuthLogin()
	{
		return "1".equals(StoreMgr.getGlobalConfig(masterEventId).GetValue("UseOAuthLogin"));
	}

	/**
	 * Enters an event (action 12000600): makes it current, syncs its store when it is empty, then
	 * shows its login layout when it needs a login first, else its splash or home layout.
	 */
	public static void selectEvent(final int eventId)
	{
		// Made current and stored before the worker runs, so a restart returns to this event even
		// when its sync fails.
		currentEventId = eventId;
		configMgr.setValue(CFG_CURRENT_EVENT, Integer.toString(eventId), masterEventId);
		ThreadMgr.Execute(false, new Cookie("SelectEvent", eventId), new INotify() {
			public void Notify(ExecutionContext ec, Response r) {
				if (shouldLogin(eventId))
					load(eventInt(eventId, "LoginLayoutId"), eventId);
				else
					getTheApp().GetDeviceFactory().GetUtil().showSplash();
			}
		}, new IRunnable() {
			public Response Run() {
				if (!storeHasRows(eventId, "GlobalConfig"))
					getTheVM().SyncNow(eventId, true);
				// The stored login state is read only once per event; after that the in-memory
				// values win.
				if (!_loggedIn.containsKey(Integer.valueOf(eventId)))
					restoreLoginState(eventId);
				if (getHomeLayoutId(eventId) == 0)
					setHomeLayoutId(eventInt(eventId, "HomeLayoutId"), eventId);
				StoreMgr.getAdMgr(eventId).Init(eventId);
				return new Response(new ErrorObject(0, ""), null);
			}
		});
	}

	/** Leaves the current event for the master home. */
	public static void switchEvent()
	{
		currentEventId = -1;
		// "-1" is not positive, so the next init restores no current event.
		configMgr.setValue(CFG_CURRENT_EVENT, "-1", masterEventId);
		getTheLM().goMasterHomeAndRefresh(masterEventId);
	}

	/** The event wants a login before it is entered (LoginMode 1) and the user has not logged in. */
	public static boolean shouldLogin(int eventId)
	{
		// A missing LoginMode reads as 0, so such an event never forces a login.
		return eventInt(eventId, "LoginMode") == 1 && loggedInForEvent(eventId) == 0;
	}

	/** The event asks for a login only when a screen needs it (LoginMode 2). */
	public static boolean eventNeedsOnDemandLogin(int eventId)
	{
		return eventInt(eventId, "LoginMode") == 2;
	}

	public static boolean eventIsActive(int eventId)
	{
		return eventInt(eventId, "Active") == 1;
	}

	public static boolean eventHasSponsor(int eventId)
	{
		return eventInt(eventId, "Sponsor") == 1;
	}

	/** The event's app name, else its name. */
	public static String eventAppName(int eventId)
	{
		Hashtable row = eventRow(eventId);
		if (row == null)
			return "";
		String name = (String)row.get("AppName");
		if (name == null || name.length() == 0)
			name = (String)row.get("Name");
		return name == null ? "" : name;
	}

	/**
	 * The events other than the master one: numberOfEvents, numberOfEnabledEvents (active and not
	 * disabled), eventIdOfEnabledEvent (the first enabled one, -1 for none) and
	 * numberOfDisabledEvents.
	 */
	public static HashMap<String, Integer> getEnabledEventsInfo()
	{
		DAOInstanceData rows = StoreMgr.getDevStore(masterEventId).getRowsForRawSQL(
				"SELECT Id, Active, AppDisabled FROM Event WHERE Id <> ? ORDER BY SortOrder, Id",
				new String[] { Integer.toString(masterEventId) });
		int events = 0, enabled = 0, firstEnabled = -1;
		for (int i = 0; rows != null && rows.RecordList != null && i < rows.RecordList.size(); i++)
		{
			events++;
			// An enabled event has Active "1" and AppDisabled other than "1"; missing values count
			// as "0".
			if ("1".equals(Utilities.getValuefromInstanceData(rows, i, 1, "0")) && !"1".equals(Utilities.getValuefromInstanceData(rows, i, 2, "0")))
			{
				enabled++;
				if (firstEnabled == -1)
					firstEnabled = parseInt(Utilities.getValuefromInstanceData(rows, i, 0, "-1"), -1);
			}
		}
		HashMap<String, Integer> info = new HashMap<String, Integer>();
		info.put("numberOfEvents", Integer.valueOf(events));
		info.put("numberOfEnabledEvents", Integer.valueOf(enabled));
		info.put("eventIdOfEnabledEvent", Integer.valueOf(firstEnabled));
		// Counts every event that is not enabled, inactive ones too. Example: 3 events, one
		// inactive and one disabled, give numberOfEvents 3, numberOfEnabledEvents 1 and
		// numberOfDisabledEvents 2.
		info.put("numberOfDisabledEvents", Integer.valueOf(events - enabled));
		return info;
	}

	/** The current event (the master one when none is current) is over. */
	public static boolean IsEventOver()
	{
		return eventInt(currentEventId > 0 ? currentEventId : masterEventId, "EventOver") == 1;
	}

	/** The current event's app is switched off. */
	public static boolean IsAppDisabled()
	{
		return eventInt(currentEventId > 0 ? currentEventId : masterEventId, "AppDisabled") == 1;
	}

	/** The filter's cFilter row allows it to run offline. */
	public static boolean AllowOffline(String filterId)
	{
		// The id must be a number. A non-numeric id throws NumberFormatException, and a null one
		// throws NullPointerException.
		return getTheOfflineHelper().AllowOffline(Integer.parseInt(filterId.trim()));
	}

	/** False while the user has switched on offline mode. */
	public static boolean WorkConnected()
	{
		return _workConnected;
	}

	/** The settings dialog's offline mode: false while the user works offline; kept in the master store. */
	public static void setWorkConnected(boolean connected)
	{
		_workConnected = connected;
		// Stored as the "1" that init reads back as offline.
		configMgr.setValue(CFG_OFFLINE_MODE, connected ? "0" : "1", masterEventId);
	}

	/** The user's schedule changed: menu items targeted by the user's data (polls) are evaluated again. */
	public static void ResolvePollWithTarget(int eventId)
	{
		StoreMgr.getConfMenuItemMgr(eventId).init(eventId);
	}

	/** The user's schedule changed: the shown session lists are refreshed when they are shown again. */
	public static void ResolveSessionWithTarget(int eventId)
	{
		getTheLM().setRefreshLayout(true);
	}

	/** Queues a sync of an object type that a push named, for when the VersionMgr exists. */
	public static void addPendingObjectSync(int objectType, int eventId)
	{
		_pendingObjectSyncs.addElement(new int[] { objectType, eventId });
	}

	private static void runPendingObjectSyncs()
	{
		while (!_pendingObjectSyncs.isEmpty())
		{
			// Removed before its sync runs, so a sync that throws is not retried and the rest stay
			// queued.
			int[] sync = (int[])_pendingObjectSyncs.remove(0);
			getTheVM().syncObjectWithId(sync[0], 0, sync[1]);
		}
	}

	public static void setAutoSyncEnabled(boolean enabled)
	{
		_autoSyncEnabled = enabled;
	}

	public static boolean isAutoSyncEnabled()
	{
		return _autoSyncEnabled;
	}

	public static void cancelSchedulers()
	{
		Scheduler.cancelAll();
	}

	// ---------------------------------------------------------------- login state per event

	public static int getUserId(int eventId)
	{
		Integer id = (Integer)_userIds.get(Integer.valueOf(eventId));
		return id == null ? 0 : id.intValue();
	}

	public static void setUserId(int userId, int loggedIn, int eventId)
	{
		// Both maps are set together, and the whole state is then written at once.
		_userIds.put(Integer.valueOf(eventId), Integer.valueOf(userId));
		_loggedIn.put(Integer.valueOf(eventId), Integer.valueOf(loggedIn));
		storeLoginState(eventId);
	}

	public static int loggedInForEvent(int eventId)
	{
		Integer l = (Integer)_loggedIn.get(Integer.valueOf(eventId));
		return l == null ? 0 : l.intValue();
	}

	public static String getUserToken(int eventId)
	{
		String t = (String)_tokens.get(Integer.valueOf(eventId));
		return t == null ? "" : t;
	}

	public static void setUserToken(String token, int eventId)
	{
		// A null token removes the entry; getUserToken then returns "" and the stored state holds
		// an empty Token.
		if (token == null)
			_tokens.remove(Integer.valueOf(eventId));
		else
			_tokens.put(Integer.valueOf(eventId), token);
		storeLoginState(eventId);
	}

	public static void setAttendeeType(String type, int eventId)
	{
		_attendeeTypes.put(Integer.valueOf(eventId), type);
		storeLoginState(eventId);
	}

	/** The event's home layout: the login's NextLayoutId, else the event's HomeLayoutId; 0 when not known. */
	public static int getHomeLayoutId(int eventId)
	{
		Integer id = (Integer)_homeLayoutIds.get(Integer.valueOf(eventId));
		return id == null ? 0 : id.intValue();
	}

	public static void setHomeLayoutId(int layoutId, int eventId)
	{
		_homeLayoutIds.put(Integer.valueOf(eventId), Integer.valueOf(layoutId));
		storeLoginState(eventId);
	}

	/** Keeps the event's login state in its store (config 6), so a later start restores it. */
	private static void storeLoginState(int eventId)
	{
		try {
			// Writes a full snapshot on every change. Example: user 12, logged in, home layout 34,
			// with no token or type, stores UserId 12, LoggedIn 1, HomeLayoutId 34 and an empty
			// Token and AttendeeType.
			JSONObject state = new JSONObject();
			state.put("UserId", getUserId(eventId));
			state.put("LoggedIn", loggedInForEvent(eventId));
			state.put("Token", getUserToken(eventId));
			String type = (String)_attendeeTypes.get(Integer.valueOf(eventId));
			state.put("AttendeeType", type == null ? "" : type);
			state.put("HomeLayoutId", getHomeLayoutId(eventId));
			configMgr.setValue(CFG_LOGIN_STATE, state.toString(), eventId);
		} catch (Exception e) {
			// A failed write is only logged; the in-memory state stays set.
			RenvoliaException.InnerException(e);
		}
	}

	private static void restoreLoginState(int eventId)
	{
		String value = configMgr.getValue(CFG_LOGIN_STATE, eventId);
		// A value not starting with "{", such as the "0" left by a logout, leaves the in-memory
		// state as it is.
		if (value == null || !value.startsWith("{"))
			return;
		try {
			JSONObject state = new JSONObject(value);
			Integer key = Integer.valueOf(eventId);
			_userIds.put(key, Integer.valueOf(state.optInt("UserId")));
			_loggedIn.put(key, Integer.valueOf(state.optInt("LoggedIn")));
			// An empty Token or AttendeeType and a HomeLayoutId of 0 are skipped, so any entry
			// already held for the event stays.
			if (state.optString("Token").length() > 0)
				_tokens.put(key, state.optString("Token"));
			if (state.optString("AttendeeType").length() > 0)
				_attendeeTypes.put(key, state.optString("AttendeeType"));
			if (state.optInt("HomeLayoutId") > 0)
				_homeLayoutIds.put(key, Integer.valueOf(state.optInt("HomeLayoutId")));
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
	}

	/**
	 * Continues a successful login (Login and registration have stored the user, token and home
	 * layout): registers for push, syncs the event's data for the user and shows the home layout.
	 */
	public static void didLogin(final int eventId)
	{
		getTheApp().registerForPN();
		ThreadMgr.Execute(true, new Cookie("DidLogin", eventId), new INotify() {
			public void Notify(ExecutionContext ec, Response r) {
				load(getHomeLayoutId(eventId), eventId);
			}
		}, new IRunnable() {
			public Response Run() {
				getTheVM().SyncNow(eventId, false);
				StoreMgr.getAdMgr(eventId).Init(eventId);
				return new Response(new ErrorObject(0, ""), null);
			}
		});
	}

	/** Enters the event as a guest: not logged in, its home layout. */
	public static void doAnonymousLogin(int eventId)
	{
		// Sets user 0 and not logged in, and writes that state to the event's store.
		setUserId(0, 0, eventId);
		if (getHomeLayoutId(eventId) == 0)
			setHomeLayoutId(eventInt(eventId, "HomeLayoutId"), eventId);
		load(getHomeLayoutId(eventId), eventId);
	}

	public static String getOAuthToken()
	{
		return _oAuthToken;
	}

	public static void setOAuthToken(String token)
	{
		_oAuthToken = token;
	}

	public static boolean getFlagForSessionTrackLoad()
	{
		return _sessionTrackLoad;
	}

	public static void setFlagForSessionTrackLoad(boolean flag)
	{
		_sessionTrackLoad = flag;
	}

	// ---------------------------------------------------------------- screens

	public static Vector getCustomStack()
	{
		// Returns the live vector. Callers that walk or change it should hold _syncCustomStack, as
		// LastElementofCustomStack does.
		return _customStack;
	}

	public static Object LastElementofCustomStack()
	{
		synchronized (_syncCustomStack)
		{
			return _customStack.isEmpty() ? null : _customStack.lastElement();
		}
	}

	public static Object getHomeScreen()
	{
		return _homeScreen;
	}

	public static void setHomeScreenInfo(Object screen)
	{
		_homeScreen = screen;
	}

	// ---------------------------------------------------------------- store helpers

	/** The event's row of the master store's Event table, column -> text; null when there is none. */
	private static Hashtable eventRow(int eventId)
	{
		// Always reads the master store, whichever event is asked for.
		DAOInstanceData rows = StoreMgr.getDevStore(masterEventId).getRowsForRawSQL(
				"SELECT * FROM Event WHERE Id = ?", new String[] { Integer.toString(eventId) });
		if (rows == null || rows.RecordList == null || rows.RecordList.isEmpty())
			return null;
		Hashtable row = new Hashtable();
		// Only the first matching row is used. Columns with a null value are left out, so they
		// read as missing.
		Vector data = ((DAOInstanceData)rows.RecordList.elementAt(0)).DataList;
		for (int i = 0; i < data.size(); i++)
		{
			DAOPropertyData prop = (DAOPropertyData)data.elementAt(i);
			if (prop.Value != null)
				row.put(prop.Path, prop.Value);
		}
		return row;
	}

	/** A number of the event's row; 0 when the row or value is missing. */
	private static int eventInt(int eventId, String column)
	{
		Hashtable row = eventRow(eventId);
		return row == null ? 0 : parseInt((String)row.get(column), 0);
	}

	/** The table exists in the event's store and has rows. */
	private static boolean storeHasRows(int eventId, String table)
	{
		IDevStore store = StoreMgr.getDevStore(eventId);
		// Checks that the table exists first, since COUNT(*) on a missing table would fail.
		DAOInstanceData t = store.getRowsForRawSQL("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table });
		if (t == null || t.RecordList == null || t.RecordList.isEmpty())
			return false;
		return parseInt(Utilities.getValuefromInstanceData(store.getRowsForRawSQL("SELECT COUNT(*) FROM " + table, null), 0, 0, "0"), 0) > 0;
	}

	private static int parseInt(String value, int def)
	{
		try {
			// Trims first: " 42 " gives 42, while null or "abc" gives def.
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
