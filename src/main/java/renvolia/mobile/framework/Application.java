package renvolia.mobile.framework;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.ui.LayoutManager;

/**
 * The framework's state and start: the device app it runs in, the master and current event, the
 * login state of each event, the screen stack and the managers the rest of the framework reaches
 * through it.
 */
public class Application
{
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

	private static final Hashtable _userIds = new Hashtable();
	private static final Hashtable _loggedIn = new Hashtable();
	private static final Hashtable _tokens = new Hashtable();
	private static final Hashtable _attendeeTypes = new Hashtable();
	private static final Hashtable _homeLayoutIds = new Hashtable();
	private static String _oAuthToken;
	private static boolean _sessionTrackLoad;
	private static boolean _autoSyncEnabled = true;

	public static Object _syncCustomStack = new Object();
	private static Vector _customStack = new Vector();
	private static Object _homeScreen;

	public Application()
	{
	}

	// ---------------------------------------------------------------- start

	/** Runs on the UI thread before init: keeps the device app and makes the managers. */
	public void initEssential(IDevApp app)
	{
		_theApp = app; // TODO(impl)
	}

	/** Runs off the UI thread: opens the stores, syncs when the master store is empty and loads the first layout. */
	public void init(IDevApp app) throws Exception
	{
		// TODO(impl)
	}

	/** Re-initialises the runtime state on a later start and shows the first layout again. */
	public static void init2() throws Exception
	{
		// TODO(impl)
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
		return null; // TODO(impl)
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
		return false; // TODO(impl)
	}

	public static boolean getSkipMasterLogin()
	{
		return false; // TODO(impl)
	}

	public static boolean isUseOAuthLogin()
	{
		return false; // TODO(impl)
	}

	public static void selectEvent(int eventId)
	{
		// TODO(impl)
	}

	public static void switchEvent()
	{
		// TODO(impl)
	}

	public static boolean shouldLogin(int eventId)
	{
		return false; // TODO(impl)
	}

	public static boolean eventNeedsOnDemandLogin(int eventId)
	{
		return false; // TODO(impl)
	}

	public static boolean eventIsActive(int eventId)
	{
		return false; // TODO(impl)
	}

	public static boolean eventHasSponsor(int eventId)
	{
		return false; // TODO(impl)
	}

	public static String eventAppName(int eventId)
	{
		return ""; // TODO(impl)
	}

	public static HashMap<String, Integer> getEnabledEventsInfo()
	{
		return null; // TODO(impl)
	}

	public static boolean IsEventOver()
	{
		return false; // TODO(impl)
	}

	public static boolean IsAppDisabled()
	{
		return false; // TODO(impl)
	}

	public static boolean AllowOffline(String filterId)
	{
		return false; // TODO(impl)
	}

	/** False while the user has switched on offline mode. */
	public static boolean WorkConnected()
	{
		return true; // TODO(impl)
	}

	public static void ResolvePollWithTarget(int eventId)
	{
		// TODO(impl)
	}

	public static void ResolveSessionWithTarget(int eventId)
	{
		// TODO(impl)
	}

	/** Queues a sync of an object type that a push named, for when the VersionMgr exists. */
	public static void addPendingObjectSync(int objectType, int eventId)
	{
		// TODO(impl)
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
		_userIds.put(Integer.valueOf(eventId), Integer.valueOf(userId));
		_loggedIn.put(Integer.valueOf(eventId), Integer.valueOf(loggedIn));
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
		if (token == null)
			_tokens.remove(Integer.valueOf(eventId));
		else
			_tokens.put(Integer.valueOf(eventId), token);
	}

	public static void setAttendeeType(String type, int eventId)
	{
		_attendeeTypes.put(Integer.valueOf(eventId), type);
	}

	public static int getHomeLayoutId(int eventId)
	{
		Integer id = (Integer)_homeLayoutIds.get(Integer.valueOf(eventId));
		return id == null ? 0 : id.intValue();
	}

	public static void setHomeLayoutId(int layoutId, int eventId)
	{
		_homeLayoutIds.put(Integer.valueOf(eventId), Integer.valueOf(layoutId));
	}

	public static void didLogin(int eventId)
	{
		// TODO(impl)
	}

	public static void doAnonymousLogin(int eventId)
	{
		// TODO(impl)
	}

	public static String getoAtuthToken()
	{
		return _oAuthToken;
	}

	public static void setoAtuthToken(String token)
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
}
