package renvolia.mobile.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.ADDSettingDialog;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.ICustomRunnable;
import renvolia.mobile.framework.IDevApp;
import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.common.IDevInfo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Vector;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.ResponseTypeValues;

/**
 * Application subclass that serves as the framework's device app (IDevApp) and receives
 * push-registration responses through INotify. Most of its state is static and shared by every
 * activity in the process.
 */
public class ADDApp extends Application implements IDevApp, INotify
{
	public static boolean retainLoginActivity = false;
	private static boolean isInit = false;

	private static renvolia.mobile.framework.Application  application;
	private IDevInfo deviceInfo;
	private IDevFactory classFactory;
	private  Hashtable<String,String> imagePath = new Hashtable<String,String>();
	private NotificationManager notificationManager =null;
	private  String _appInfo = "";
	private  static ADDApp theApp;
	private  static Handler hdlr;
	private static Vector customStack;
	private Activity activity;
	private static int homeScreenId;
	private static boolean hasPermissions;
	
	private Activity TnCactivity;
	
	private ProgressDialog progressDialog;
	
	public static void setHasPermissions (){
		hasPermissions = true;
	}

	public static boolean getHasPermissions (){
		return hasPermissions;
	}
	
	/**
	 * Keeps the current activity, fetches the notification manager on first use, then runs Init.
	 * If Init throws, the app is ended 3000 ms later through EnqueueAndWait.
	 */
	public void setActivity(Activity act){
		activity = act;

		if (getNotificationManager() == null){
			NotificationManager _notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			setNotificationManager(_notificationManager);	
		}
		try {
			Init();
		}
		catch (Exception ex)
		{
			RenvoliaException.InnerException(ex);
			ADDApp.getTheApp().EnqueueAndWait(new Runnable()
			{
				@Override
				public void run() 
				{
					ADDUtil.EndApp();
				}
			});
		}
	}

	/**
	 * Clears the init flag and resets ADDMainScreen.ctr so that Init takes the full first-time
	 * path again. Exceptions go to the caller.
	 */
	public void setActivity2(Activity act)  throws Exception{
		activity = act;
		setInit(false);

		ADDMainScreen.ctr=0;
		
		Init();
	}
	
	/**
	 * The stored activity is replaced only while it is an ADDActivity, and that activity is
	 * finished first. Otherwise the call changes nothing.
	 */
	public void setADDScreenActivity(Activity act){
		if (activity instanceof ADDActivity){
			activity.finish();
			activity = act;	
		}
	}
	
	public void setTnCActivity(Activity act){
		TnCactivity = act;
	}
	
	public Activity getTnCActivity(){
		return TnCactivity;
	}
	
	
	public Activity getActivity(){
		return activity;
	}
	
	@Override
	public void onCreate() 
	{
		// Set before loadLibs and super.onCreate, so getTheApp() already returns this instance
		// while they run.
		this.theApp = this;
		loadLibs();
		super.onCreate();

		// A builder with no detections builds a policy with no checks and no penalties, and it
		// replaces any VM policy set before it.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
	}	
	
	
	/**
	 * On the first pass, essential init runs on the calling thread and full init runs on a
	 * background thread. isInit() turns true only in onPostExecute, so a call made before then
	 * repeats the first branch.
	 */
	private void Init() throws Exception
	{
		if (!isInit()){

				deviceInfo = new ADDInfo();
				classFactory = new ADDFactory();
				hdlr = new Handler();
				setApplication(new renvolia.mobile.framework.Application());
				application.initEssential(theApp);

				// customStack and homeScreenId are set only after background init ends. Until then
				// getcustomStack() returns null and getHomeScreenId() returns 0.
				new AsyncTask<Void, Void, Void>() {

		            @Override
		            protected Void doInBackground(Void... params) {
		            	try
		            	{
		            		application.init(theApp);
		                }
		                catch(Exception ex)
		                {
		    				ex.printStackTrace();
		                    ADDUtil.EndApp();
		                }

		                return null;
		            }

		            @Override
		            protected void onPostExecute(Void res) {
		    			customStack = new Vector(); 
		    			homeScreenId =-1; 
		    			setInit(true);
		            }

		        }.execute();

			}
			else
			{
				// Re-init path: clears the home screen info and the active layout before init2
				// rebuilds them.
				try
				{
					renvolia.mobile.framework.Application.setHomeScreenInfo(null);
					if (renvolia.mobile.framework.Application.getTheLM() !=null)
						renvolia.mobile.framework.Application.getTheLM().setActiveLayout(null);

					renvolia.mobile.framework.Application.init2();
				}
				catch(Exception ex)
				{
					ADDUtil.EndApp();
				}
			}
			
			PackageInfo pInfo = null;
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			
			// Format is "package $ versionCode $ SDK_INT $ make and model". For example,
			// versionCode 12 on API 33 gives "<package> $ 12 $ 33 $ <model>".
			setAppInfo(pInfo.packageName+" $ "+String.valueOf(pInfo.versionCode) + " $ " +String.valueOf(Build.VERSION.SDK_INT)+ " $ " +String.valueOf(deviceInfo.getDeviceMakeAndModel()));
	}
	
	public String get_ImagePath(String eid) {
		return this.getImagePath().get(eid);
	}
	
	/**
	 * Needs a current activity. If the package lookup fails, the label "New Folder" is returned.
	 */
	public static String getAppName() {

		final PackageManager pm = getTheApp().getActivity().getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(getTheApp().getPackageName(),
					PackageManager.GET_META_DATA)).toString();
		} catch (final PackageManager.NameNotFoundException e) {
			RenvoliaException.InnerException(e);
			e.printStackTrace();
			return "New Folder";
		}

	}
	
	public static ADDApp getTheApp()
	{
		return theApp;
	}
	
	public static Handler getMainHandler()
	{
		return hdlr;
	}
	
	public static Vector getcustomStack() {
		return customStack;
	}
	
	public static int getHomeScreenId(){
		return homeScreenId;
	}
	
	
	public static void setHomeScreenId(int id){
		homeScreenId = id;
	}
	
	@Override
	public  IDevInfo getDeviceInfo()
	{
		return deviceInfo;
	}

	@Override
	public IDevFactory GetDeviceFactory()
	{
		return classFactory;
	}
	
	/**
	 * The argument is ignored and the last stacked entry is removed. Nothing happens on an empty
	 * stack. customStack must already exist, which requires Init to have finished.
	 */
	protected static void RemoveScreen(Object screen) {
		if (getcustomStack().size() == 0) return;
		int last = getcustomStack().size() - 1;
		
		getcustomStack().removeElementAt(last);

	}

	@Override
	public void registerForPN()
	{
		try  
		{     
			// The token arrives asynchronously and a failed fetch is dropped. The userId -1 makes
			// handlePNRegRequest look up the user of the master event.
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					if (!task.isSuccessful()) {
						return;
					}

					// Get new FCM registration token
					String token = task.getResult();
					if (renvolia.mobile.framework.Application.getTheApp() == null){  
						return;
					}
					renvolia.mobile.framework.Application.getTheApp().handlePNRegRequest(0,token, -1, renvolia.mobile.framework.Application.getMasterEventId());
				}
			});
		} catch (Exception e) { 
			e.printStackTrace();    
			RenvoliaException.InnerException(e);
		} 

	}

	
	protected static void PopAndRemoveScreen(Object screen) {
		RemoveScreen(screen);
	}
	
	@Override
	public void End(Object screen) 
	{
		// A non-null screen must be an Activity. With null, the current screen activity is
		// finished, if there is one.
		if(screen != null){
			((Activity)screen).finish();
		}else if (ADDScreenActivity._currentActivity != null){
			ADDScreenActivity._currentActivity.finish();
		}
	}

	@Override
	public void killProcess() 
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public void KillTheApp()
	{
		android.os.Process.killProcess(android.os.Process.myPid());	
	}

	@Override
	public void Display(Object screen) {

	}

	@Override
	public Object getCurrentScreen() {
		return ADDScreenActivity._currentActivity;
	}
	
	@Override
	public void showProgress(String msg){
		ADDScreenActivity.showProgress(msg);
		
	}
	
	@Override
	public void hideProgress(){
		ADDScreenActivity.stopProgress();
	}
	
	

	@Override
	public void End1(Object screen)  {
	}

	@Override
	public void Enqueue(Runnable runnable)
	{
		// new Handler() binds to the looper of the calling thread, so the lazily created handler
		// is the main handler only when created on the main thread.
		if (getMainHandler()==null)
			hdlr = new Handler();
		
		getMainHandler().post(runnable);
		
		
	}

	@Override
	public void EnqueueAndWait(Runnable runnable) {
		if (getMainHandler()==null)
			hdlr = new Handler();
		// Returns at once. The runnable runs 3000 ms later on the handler's thread.
		getMainHandler().postDelayed(runnable, 3000);
		
		
	}

	@Override
	public void runTask(ICustomRunnable runnable) {
		
		try
		{
			// Runs only when no scheduler thread is assigned (-1). It then runs synchronously on
			// the caller's thread, and any exception is only logged.
			if (runnable.getSchedulerThreadId() != -1)
				return;
			
			runnable.runTask(Thread.currentThread().getId());
		}catch(Exception e)
		{
			Trace.WriteInfo("Scheduler.run", e.getMessage());
		}
	}

	@Override
	public IDevUtil.ConnectStatus isConnected() 
	{
		// The app's own offline mode takes precedence over the system network state
		if (renvolia.mobile.framework.Application.isInitialized() && !renvolia.mobile.framework.Application.WorkConnected())
			return	new IDevUtil.ConnectStatus(false, "Please disable offline mode and try again.");
			
		ConnectivityManager cm =  (ConnectivityManager) ADDApp.getTheApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means there is no default network at all.
		if(info ==null){
			return new IDevUtil.ConnectStatus(false, "Unable to connect to the server. Please try again when there is network coverage.");
		}
		else
		if(info.isConnected() == false){
			return new IDevUtil.ConnectStatus(false, "Unable to connect to the server. Please try again when there is network coverage.");
		}
		else
		return new IDevUtil.ConnectStatus(true, "");
	}

	

	private static int lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			return -1;
		}
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();
		addr = ((addrBytes[3] & 0xff) << 24)
				| ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8)
				|  (addrBytes[0] & 0xff);
		return addr;
	}
	
	@Override
	public boolean isStackableScreen(Object object) {
		
		if (object instanceof  ADDScreenActivity || object instanceof ADDHomeScreenActivity)
			return true;
		else
			return false;
	}
	
	@Override
	public void SimulateBack(){
		// Only a down event reaches onKeyDown, and only the current screen activity receives it.
		// Without one, nothing happens.
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);	
		// Copy of the back key event with a new event time and repeat count
		KeyEvent event = new KeyEvent(down, 0, 0);
		
		if (ADDScreenActivity._currentActivity!= null)
			ADDScreenActivity._currentActivity.onKeyDown(KeyEvent.KEYCODE_BACK, event);
	}
	public void setImagePath(Hashtable<String,String> imagePath) {
		this.imagePath = imagePath;
	}

	public Hashtable<String,String> getImagePath() {
		return imagePath;
	}
	
	
	
	@SuppressWarnings("unchecked")
	@Override
	public int getStackIndex(Object obj) {

		// Matches by layout id against the framework's custom stack. Every element there is cast
		// to ADDScreenActivity. Any other object gives -1.
		if (obj instanceof  ADDScreenActivity){
			ADDScreenActivity activity = (ADDScreenActivity)obj;
			int id = activity.get_screen().getADDContainer().getLayout().getId();
			
			Vector vect = (renvolia.mobile.framework.Application.getCustomStack());
			for (int i =0; i<vect.size(); i++){
				if (id == (((ADDScreenActivity)vect.elementAt(i)).get_screen().getADDContainer().getLayout().getId()))
						return i;			
			}
			
		}else {
			return -1; //Other Screens are not in Stack
		}
		
		return -1;
	}
	
	@Override
	public void showSyncProgress() {
		showSyncProgress(false);
	}
	@Override
	public void showSyncProgress(boolean showCancel) {
		// Cleared first so a cancel from an earlier sync does not abort this one.
		ADDScreenActivity.setSyncActivityCanceled(false);
		
		if (activity != null || progressDialog == null) {
			// an earlier sync's dialog still shown would have no reference left to dismiss it
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog  = new ProgressDialog(activity);
		}
		progressDialog.setIndeterminate(true);
		// Back and outside taps do not close the dialog. The Cancel button only raises the cancel
		// flag and does not stop the sync.
		progressDialog.setCancelable(false);
		
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel" , new DialogInterface.OnClickListener() {
						 @Override 
						 public void onClick(DialogInterface dialog, int which) {
							 ADDScreenActivity.setSyncActivityCanceled(true);
						 }
		});
		progressDialog.setMessage("Downloading and updating session data, please do not close out of the app. This may take a few moments.");
		
		
		
		progressDialog.show();
		// getButton returns the button only after show() has created the dialog's views, so its
		// visibility is set here.
		Button buttonC =  progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (buttonC != null) {
			if (!showCancel) buttonC.setVisibility(View.GONE);
			else buttonC.setVisibility(View.VISIBLE);
		}
		
		refreshSyncViews();
	}

	@Override
	public void stopSyncProgress() {
		// With no activity set, the dialog is left as it is and only the sync views are refreshed.
		if (activity !=  null && progressDialog != null) { 
			progressDialog.dismiss();
		}  
		refreshSyncViews();
	}

	/** The active layout's sync icon and side-menu sync row follow the sync's state. */
	private void refreshSyncViews() {
		renvolia.mobile.framework.ui.Layout active = renvolia.mobile.framework.Application.getTheLM().getActiveLayout();
		if (active != null)
			active.getContainer().showSync(!renvolia.mobile.framework.Application.getTheVM().isSyncInProgress());
	}

	public static void setInit(boolean isInit) {
		ADDApp.isInit = isInit;
	}

	public static boolean isInit() {
		return isInit;
	}
	
	public void UnInit() {	
	}

	public void setNotificationManager(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	public NotificationManager getNotificationManager() {
		return notificationManager;
	}
	
	void alert(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	};
	
	protected static boolean isActVisible = false;
	public static boolean isActVisible() {return isActVisible;}
	public void setActVisible(boolean isActVisible) {ADDApp.isActVisible = isActVisible;}
	
	private static int actCreateRequests = 0;
	public static int getActCreateRequests() {return actCreateRequests;}
	public static void incrementActCreateRequests(int inc) {actCreateRequests += inc;}
	
	private static int actCreates = 0;
	public static int getActCreates() {return actCreates;}
	public static void incrementActCreates(int inc) {actCreates += inc;}

	private static boolean userNavigating = false;
	public static boolean isUserNavigating() {return userNavigating;}
	@Override
	public void setUserNavigating(boolean navigating) {ADDApp.userNavigating = navigating;}

	@Override
	public void Notify (ExecutionContext ec, Response response) {
		try {
					
			Cookie _cookie = (Cookie) ec.getCookie();
		
			// Only push-registration responses are handled. On an error code, the stored push key
			// is removed and the returned id is not saved.
			if (_cookie.getMethod().equals("CU_HANDLE_PNREGISTRATION")) {
				Integer retval = (Integer) response.getRetObject();
				ErrorObject err = response.getError();

				SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
				if(err.getErrorCode() != 0) { 
					prefs.edit().remove(ConstantString.Misc.PUSH_NOTIF_KEY).commit();
					return;
				}
				
				
				prefs.edit().putString(ConstantString.Misc.PN_REGID, String.valueOf(retval.intValue())).commit();
				
				// A token of "-1" leaves the stored push key unchanged, while the returned
				// registration id is saved either way.
				String newPNRegId = (String)_cookie.getExtra(ConstantString.Misc.PUSH_NOTIF_KEY);
				if(!"-1".equals(newPNRegId)) {				
					prefs.edit().putString(ConstantString.Misc.PUSH_NOTIF_KEY, newPNRegId).commit();
				}
		}			
		}catch (Exception e) {
			RenvoliaException.InnerException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts are stored as space-separated "eventId-count" pairs. An id of -1 sums all active
	 * events except the master event. Any other id returns its own count, and other negative ids
	 * return "0". Example: "5-2 7-3 9-1" with master 5, all active, gives -1 → "4", 7 → "3", 5 →
	 * "0", 8 → "0". A non-numeric id throws NumberFormatException.
	 */
	public String getEventPNCount(String notifEIdstr) {
		int notifEId = Integer.parseInt(notifEIdstr);
			
		String countsKey = ConstantString.Misc.PN_EVS;
		String packName = getApplicationContext().getPackageName();

		String strVal;
		
		String counts = getSharedPreferences(packName, Context.MODE_PRIVATE).getString(countsKey, null);
		if(notifEId < 0 && notifEId != -1) {
			strVal = "0";
			return strVal;
		}
		if (counts == null) {
			strVal = "0";
		}
		else if (notifEId > 0 && counts.indexOf(notifEId + "-") == -1){
			strVal = "0";
		}
		else {
			int total = 0;
			int mainEventId = renvolia.mobile.framework.Application.getMasterEventId();
			
			// entries are space separated "eventId-count" pairs
			String[] pairs = counts.split(" ");
			for (int k = 0; k < pairs.length; k++) {
				if (!pairs[k].startsWith(notifEId + "-") && notifEId != -1)
					continue;
				String[] pair = pairs[k].split("-");
				if (!renvolia.mobile.framework.Application.eventIsActive(Integer
						.parseInt(pair[0])))
					continue;
				if(mainEventId == Integer.parseInt(pair[0])){
					//The master event's count is not added; only the counts for separate tracks are shown.
				}
				else
					total = total + Integer.parseInt(pair[1]);
				
				if (notifEId != -1)
					break;
				else
					continue;
			}
			strVal = String.valueOf(total);
		}
		return strVal;
	}
	
	@Override
	public void handlePNRegRequest(int pnStatusId, final String newPNRegId, int userId, int eventId){
		if(userId <= 0)
			userId = renvolia.mobile.framework.Application.getUserId(eventId);
				
		final Cookie _cookie = new Cookie("CU_HANDLE_PNREGISTRATION",eventId,userId);
		_cookie.addExtra(ConstantString.Misc.PUSH_NOTIF_KEY, newPNRegId);
		
		final String _imei = getDeviceInfo().getDeviceIMEIId();
		SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		String registeredpnId = prefs.getString(ConstantString.Misc.PN_REGID, "0");
		
		try {
					CommMgr.execute(false,_cookie,"CU_HANDLE_PNREGISTRATION",getTheApp(), new Object[]{_imei,newPNRegId,Integer.valueOf(pnStatusId),registeredpnId});
				} catch (Exception e) {
					e.printStackTrace();
				}
	}
	
	//****Start APS
	public INotify getLoginNotify() {
		return notifyAPSLogin;
	}

	private INotify notifyAPSLogin;

	/**
	 * Starts an OAuth code flow with the URLs and client taken from APSInfo. The extras are handed
	 * to the activity that handles OAuth_CALLBACK_ACTION and must keep these exact keys, including
	 * "layOutId".
	 */
	public void authorizeAPS(final Context ctx, final Hashtable<String,String> APSInfo, final INotify notifyAPSLogin, final int layoutId, final int eventId){
		final String authorizationURLStg = APSInfo.get("authUrl");
		final String tokenURLStg = APSInfo.get("tokenUrl");
		final String profileURLStg = APSInfo.get("profileUrl");
		final String authClientID = APSInfo.get("clientID");
		final String clientSecret = APSInfo.get("clientSecret");

		final String tokenExchangeVariant = APSInfo.get("tokenExchangeInServer");

		final Uri redirectUrl = Uri.parse(ConstantString.OAUTH_CALLBACK_URL);
		this.notifyAPSLogin = notifyAPSLogin;
		
		AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
	    		Uri.parse(authorizationURLStg),
	    		Uri.parse(tokenURLStg),
	    		null);

	    String scopesStg = "openid profile email conference";
		AuthorizationRequest.Builder
				b = new AuthorizationRequest.Builder(configuration, authClientID, ResponseTypeValues.CODE, redirectUrl)
				.setScopes(scopesStg.split("\\s+")) // whitespace delimited list of scopes
				.setPrompt(PROMPT_LOGIN_REQUEST_ALWAYS);

	    AuthorizationRequest request = b.build();
	    
	    AuthorizationService authorizationService = new AuthorizationService(ctx);

	    String action = ConstantString.OAUTH_CALLBACK_ACTION;

	    Intent postAuthorizationIntent = new Intent(action);
	    postAuthorizationIntent.setPackage(ctx.getPackageName());
	    postAuthorizationIntent.putExtra("layOutId", layoutId);
	    postAuthorizationIntent.putExtra("eventId", eventId);
	    postAuthorizationIntent.putExtra("profileUrl", profileURLStg);
	    postAuthorizationIntent.putExtra("clientSecret", clientSecret);
	    postAuthorizationIntent.putExtra("tokenExchangeInServer", tokenExchangeVariant);
		PendingIntent pendingIntent ;
		// From API 31 a PendingIntent must declare its mutability. It is mutable here so AppAuth
		// can add the authorization result to the intent. Request code 0 with FLAG_UPDATE_CURRENT
		// reuses one PendingIntent and replaces its extras.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(ctx, 0, postAuthorizationIntent, PendingIntent.FLAG_MUTABLE|
					PendingIntent.FLAG_UPDATE_CURRENT);
		}else {
			 // PendingIntents that differ only in extras match each other, so the request's hash
			 // code is used as the request code to tell them apart.
			 pendingIntent = PendingIntent.getActivity(ctx, request.hashCode(), postAuthorizationIntent, 0);
		}
	    authorizationService.performAuthorizationRequest(request, pendingIntent);
	    authorizationService.dispose();
	}
	
	private static final String PROMPT_LOGIN_REQUEST_ALWAYS = "login";

	public void clearAPSAuthorization(final Context ctx, final Hashtable<String,String> APSInfo){
      final String authEndPoint = APSInfo.get("authUrl");
      final String tokenEndPoint = APSInfo.get("tokenUrl");


      final Uri redirectUrl = Uri.parse(ConstantString.OAUTH_CALLBACK_URL_LOGOUT);
      // The logout endpoint comes from the master event's global config. A missing value becomes
      // an empty string.
      String logoutEndPoint = StoreMgr.getGlobalConfig(renvolia.mobile.framework.Application.getMasterEventId()).GetValue("2876");
      if (logoutEndPoint==null || logoutEndPoint.length()<=0) {
    	  logoutEndPoint = "";
      }
      AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
              Uri.parse(authEndPoint),
              Uri.parse(tokenEndPoint),
              null,Uri.parse(logoutEndPoint));

      EndSessionRequest endsessionRequest = new EndSessionRequest.Builder(configuration)
            .setPostLogoutRedirectUri(redirectUrl)
            .build();

      AuthorizationService authorizationService = new AuthorizationService(ctx);
      String action = ConstantString.OAUTH_CALLBACK_ACTION;
      Intent postAuthorizationIntent = new Intent(action);
      postAuthorizationIntent.setPackage(ctx.getPackageName());
      // Marks the callback as a logout so the handling activity can tell it from a login.
      postAuthorizationIntent.putExtra(ConstantString.OAUTH_INTENT_PARAM_LOGOUT,  1);
      PendingIntent pendingIntent ;
		int flag = 0;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flag = PendingIntent.FLAG_MUTABLE|
					PendingIntent.FLAG_UPDATE_CURRENT;
			pendingIntent = PendingIntent.getActivity(ctx, 0, postAuthorizationIntent, flag);
		}else {
			flag = 0;
			pendingIntent = PendingIntent.getActivity(ctx, endsessionRequest.hashCode(), postAuthorizationIntent, flag);
		}
      authorizationService.performEndSessionRequest(endsessionRequest, pendingIntent);
      authorizationService.dispose();

      // after a delay, open the logout redirect URI
      
      getMainHandler().postDelayed(new Runnable() {
          @Override
          public void run() {
	      		Intent logoutRedirectIntent = new Intent(Intent.ACTION_VIEW, redirectUrl);
	      		ctx.startActivity(logoutRedirectIntent);
          }
      }, 5000);
	}
	//*****End APS
	public void loadLibs() {
		ADDStore.loadLibs(this);
	}

	public static renvolia.mobile.framework.Application getApplication() {
		return application;
	}

	public static void setApplication(renvolia.mobile.framework.Application a) {
		ADDApp.application = a;
	}

	public String getAppInfo() {
		return _appInfo;
	}

	public void setAppInfo(String appInfo) {
		this._appInfo = appInfo;
	}

	@Override
	public void getSettingDialog() {
		// The dialog is built on the current screen activity.
		ADDSettingDialog settingsDialogObj = new ADDSettingDialog(ADDScreenActivity._currentActivity);
		settingsDialogObj.show();
	}
	
}
