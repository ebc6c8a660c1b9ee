/*
 * Hosts one ADDMainScreen per activity: onCreate takes the screen out of a static store using the
 * index from the intent extra "id", and onSaveInstanceState puts it back so a recreated activity
 * can find it. onResume makes this instance the static _currentActivity, which the static progress
 * helpers and the back-key confirmation callback use, and starts an ad-refresh timer that onPause
 * cancels. The back key checks for dirty composites and asks for confirmation, finishes the
 * activity, and restarts or kills the process when leaving the home layout. Legacy managed dialogs
 * are served from _dlg and _progressdialog by id through onCreateDialog. Web file uploads flow
 * from onShowFileChooser, through a permission request if one is needed, to showChooser, then back
 * through onActivityResult to the pending WebView callback.
 */
package renvolia.mobile.app;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import renvolia.mobile.app.ui.ADDComposite;
import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.app.ui.ADDMenu;
import renvolia.mobile.app.ui.ADDTable;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.AdView;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.Menu;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

public class ADDScreenActivity extends AppCompatActivity {

	/**
	 * Removed from the ADDMainScreen store in onCreate, so the store no longer holds it while this
	 * activity is alive; null when nothing was stored under _index.
	 */
	private ADDMainScreen _screen;
	/**
	 * Views the screen attached straight to the WindowManager; onPause removes each of them and
	 * empties the list.
	 */
	private List<View> RemovableViewslist = new ArrayList<View>();
	/**
	 * Dialog that onCreateDialog hands out for ids 0, 1, 4 and 6, so it must be set before
	 * showDialog is called with those ids; onPause dismisses it if it is showing.
	 */
	Dialog _dlg;
	/**
	 * Called by onRequestPermissionsResult when the camera or phone permission is granted; it is
	 * not cleared after use, so it stays in place until replaced.
	 */
	public void setPermissionCallBack(ICallBack callBack)
	{
		_permissionCallBack=callBack;
	}
	/**
	 * Receives the condition values returned by the advanced search activity; when it is null,
	 * those results are dropped.
	 */
	public void setAdvSearchComposite(ADDComposite comp) {
		_advSearchComposite = comp;
	}

	public void setCurrentDialog(Dialog d) {
		_dlg = d;
	}
	/**
	 * removeDialog discards the cached managed dialog, so the next showDialog with this id calls
	 * onCreateDialog again and picks up the current _dlg.
	 */
	public void endDialog(int id) {
		ADDScreenActivity.this.removeDialog(id);
	}
	public static final int REQUEST_ADVANCED_SEARCH = 10001;

	/**
	 * Request code for the image chooser that showChooser starts; its result completes
	 * mFilePathCallback.
	 */
	public static final int REQUEST_ACTIVITY_FEED_IMAGE = 10002;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check that we have received the correct request code to indicate
		// we are receiving a result from advanced search activity
		if(REQUEST_ADVANCED_SEARCH == requestCode){
			// check that the response code is RESULT_OK
			if(Activity.RESULT_OK == resultCode){
				if(_advSearchComposite != null){

					// handle the response data
					ArrayList selectedConditionValues = (ArrayList) data
							.getSerializableExtra("conditionValues");
					// The filter method takes a Vector, so the serialized ArrayList is copied into
					// one; the -1 is passed as given.
					Vector conditionVals = new Vector(selectedConditionValues);

					_advSearchComposite.filterConditionListSelectedConditionValues(conditionVals, -1);
				}
			}
		} else if(REQUEST_ACTIVITY_FEED_IMAGE == requestCode) {
			// Stays null on a cancelled or failed pick and becomes an empty array below, so the
			// WebView callback still gets a value.
			Uri[] results = null;
			if (resultCode == Activity.RESULT_OK) {
				// A camera capture writes to the EXTRA_OUTPUT file and may return no data, so the
				// path recorded by showChooser is used instead.
				if (data == null || data.getData() == null) {
					if (mCameraPhotoPath != null) {
						results = new Uri[]{Uri.parse(mCameraPhotoPath)};
					}
				} else {
					// A gallery pick returns the chosen item's URI as the data string.
					String dataString = data.getDataString();
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}
			}
			if(results==null) results= new Uri[0];
			mFilePathCallback.onReceiveValue(results);
			// Cleared so onShowFileChooser sees that no request is pending.
			mFilePathCallback = null;
		}
	}
	@Override
	protected void onDestroy()
	{
		// Unregisters the two SD card receivers that onCreate registered.
		ADDUtil.unRegisterSDCardStateChangeListener(this,_SDCardStateChangeLstnrAdded);
		ADDUtil.unRegisterSDCardStateChangeListener(this,_SDCardStateChangeLstnrRemoved);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		boolean isHome=false;
		boolean restartapp=false;
		// Only the first down event of a back press is handled here; repeats and other keys fall
		// through to super.onKeyDown further down.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// An open right-hand drawer is closed first, and that consumes the back press.
			if(get_screen().getDrawerLayout()!=null)
			{
				DrawerLayout drawerLayout=get_screen().getDrawerLayout();
				if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
				{
					drawerLayout.closeDrawer(Gravity.RIGHT);
					return true;
				}
			}
			synchronized(Application._syncCustomStack)
			{
				// With an empty custom stack and no home layout there is nothing to go back to, so
				// the process is ended under the stack lock.
				if(Application.LastElementofCustomStack()==null && (Application.getTheLM()==null || Application.getTheLM().getHomeLayoutId()==0) )
				{
					
					 int pid = android.os.Process.myPid();
					    android.os.Process.killProcess(pid);
					    return true;
				}
			}
			
			if ( get_screen() == null ){
				return false;
			}
			// Declared final because the confirmation callback below reads it.
			final Vector layoutCells = this.get_screen().getADDContainer()
					.getLayout().getLayoutCells();
			boolean is_Dirty = false;
			int position = 0;
			// The scan runs only when the active layout asks for it; position ends on the last
			// dirty cell, so with cells 1 and 3 dirty it is 3.
			if(Application.getTheLM().getActiveLayout().getLookForDirtyComposites()){
			for (int i = 0; i < layoutCells.size(); i++) {
				if(((LayoutCell) layoutCells.elementAt(i)).getComposite() != null
						&& ((LayoutCell) layoutCells.elementAt(i)).getComposite()
								.getDevComposite().isDirty()) {
					is_Dirty = true;
					position = i;
				}
			}
			}
			if (is_Dirty) {
				Composite comp=(((LayoutCell) layoutCells.elementAt(position)).getComposite());
				// An answer of 1 keeps the user on the screen. Any other answer clears every
				// cell's dirty flag and replays the same back key, which then finds nothing dirty
				// and goes the normal way.
				ICallBack onAnswer = new ICallBack() {
					public void Call(CallContext context, Object result) {
						int ret = ((Integer) result).intValue();
						if (1 == ret) {
							return;
						}
						for (int i = 0; i < layoutCells.size(); i++) {
							try {
								((LayoutCell) layoutCells.elementAt(i))
										.getComposite().getDevComposite().setDirty(false);
							} catch (Exception e) {
								RenvoliaException.InnerException(e);
							}
						}
						
						ADDScreenActivity._currentActivity.onKeyDown(keyCode, event);
					}
				};
				IDevConfirmation confirm = Application.getTheApp()
						.GetDeviceFactory().GetConfirmation();
				if(comp!=null)
					confirm.show(
						"This action will ignore all the changes made. "+
						"Do you want to continue?",
						4, onAnswer, comp
								.getDevComposite());
				// The key is consumed while the confirmation is open; the callback decides what
				// happens next.
				return true;
			} else {
				// On every layout but this one id, the active layout's sync control is shown only
				// when no sync is in progress.
				if(12003347 != get_screen().getADDContainer().getLayout().getId()) {
					Application.getTheLM().getActiveLayout().getContainer().showSync(!Application.getTheVM().isSyncInProgress());
				}
				// This screen counts as home when its layout is the home layout, or when no home
				// layout is set.
				if(Application.getTheLM().getHomeLayoutId()==get_screen().getADDContainer().getLayout().getDAOLayout().Id || Application.getTheLM().getHomeLayoutId()==0) 
				{
					isHome=true;
				}
				// Leaving home while home is also the active layout means the app is being exited,
				// so a package restart is requested and restartapp triggers the shutdown below.
				if( isHome && (Application.getTheLM().getActiveLayout().getId() == Application.getTheLM().getHomeLayoutId() 
						|| Application.getTheLM().getHomeLayoutId()==0))
				{
					restartapp=true;
					android.app.ActivityManager appman = (ActivityManager)_currentActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
						 appman.restartPackage(this._currentActivity.getApplicationContext().getPackageName());
					
				}
			}
		}
		boolean eventConsumption=true;
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// Finishes the activity and pops it from the layout manager's stack before any
			// shutdown runs.
			BackPressed();
			Application.getTheLM().manageStackForClose(null);
		}
		else
			eventConsumption=super.onKeyDown(keyCode, event);
		if(restartapp)
		{
			// The master event's store is closed before the process is killed.
			StoreMgr.getDevStore(ADDApp.getTheApp().GetDeviceFactory().GetUtil().getMasterEventId()).CloseDB();
			Application.getTheApp().killProcess();
		}
		return eventConsumption;
	}
	/**
	 * Calls super.finish directly, so any finish override in this class is bypassed.
	 */
	public void BackPressed()
	{

		super.finish();
	}
	@Override
    protected Dialog onCreateDialog(final int id) {
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                            ADDScreenActivity.this.endDialog(id);
                    }
            };
            switch (id) {
                    case 1:
                    case 0:
                    	_dlg.setOnDismissListener(dismissListener);
                            return _dlg;
                    case 6:
                    case 4:
                    	return _dlg;
                    case 2:
                        return _progressdialog;
            }
            return null;
    }
    /**
     * Set to true by the progress dialog's Cancel button and reset to false by every showProgress
     * call; long-running work polls it through isSyncActivityCanceled.
     */
    public static boolean activityCanceled=false;
    public static boolean isSyncActivityCanceled() {
        return activityCanceled;
    }

    public static void setSyncActivityCanceled(boolean canceled) {
        ADDScreenActivity.activityCanceled = canceled;
    }
    public static void showProgress(String message) {
        ADDScreenActivity.showProgress(message, false);
    }

    /**
     * Reference counted: only the call that raises the counter from 0 to 1 sets up and shows the
     * dialog, and later nested calls just count. Two overlapping calls therefore show one dialog
     * with the first caller's message, and the counter reads 2.
     */
    public static void showProgress(String message, boolean showCancelButton){

        // Does nothing when no activity has resumed yet or it has no progress dialog.
        if(_currentActivity != null && _currentActivity._progressdialog != null){
            setSyncActivityCanceled(false);
            Trace.WriteInfo("Progress", String.format("showProgress %d", _currentActivity._progresscounter));

            if(++_currentActivity._progresscounter == 1){
                if(message == null || message.length() == 0){
                    message = "Loading...";
                }
                _currentActivity._progressdialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ADDScreenActivity.setSyncActivityCanceled(true);
                    }
                });
                _currentActivity._progressdialog.setMessage(message);
                _currentActivity._progressdialog.setIndeterminate(true);
                _currentActivity._progressdialog.setCancelable(false);
                // Id 2 maps to _progressdialog in onCreateDialog. The buttons exist only once the
                // dialog is created, so the Cancel button is looked up after showing and
                // null-checked.
                _currentActivity.showDialog(2);
                Button negativeButton = _currentActivity._progressdialog.getButton(Dialog.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    if (!showCancelButton) {
                        negativeButton.setVisibility(Button.GONE);
                    } else {
                        negativeButton.setVisibility(Button.VISIBLE);
                    }
                }
            }
        }
    }
    /**
     * Dismisses only when the last outstanding caller stops, then decrements without going below
     * zero. Counter 2 drops to 1 with no dismiss, the next call dismisses and leaves 0, and any
     * extra call leaves it at 0.
     */
    public static void stopProgress() {

        if(_currentActivity != null && _currentActivity._progressdialog != null){
            Trace.WriteInfo("Progress", String.format("stopProgress %d", _currentActivity._progresscounter));
            if(_currentActivity._progresscounter == 1){
                Trace.WriteInfo("Progress", "Dismissing");
                _currentActivity._progressdialog.dismiss();
            }

            if(_currentActivity._progresscounter > 0){
                _currentActivity._progresscounter--;
            }
        }
    }
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
	}
	/**
	 * Static handle to the most recently resumed instance, set in onResume.
	 */
	public static ADDScreenActivity _currentActivity;
	/**
	 * Key into the ADDMainScreen store; getInt gives 0 when the extras lack "id".
	 */
	int _index;
	ADDMenu _optMenu;
	int _progresscounter;
	ProgressDialog _progressdialog;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_PHONECALL = 3;

	/**
	 * The theme is set before super.onCreate so it applies when the window is created.
	 */
	public void onCreateHome(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		super.onCreate(savedInstanceState);
	}

	private BroadcastReceiver _SDCardStateChangeLstnrAdded = null;
	private BroadcastReceiver _SDCardStateChangeLstnrRemoved = null;

	// store the ADVANCED search composite
	ADDComposite _advSearchComposite = null;
	private ICallBack _permissionCallBack=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
		{
		_index = extras.getInt("id");
		}

		//Let us get the instance of the screen and remove it from the map store
		_screen = (ADDMainScreen) ADDMainScreen.remove(_index);

		// Activity requires super.onCreate to be called even when bailing out, so it runs before
		// finish when there is no screen to show.
		if(_screen == null)
		{
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		Trace.WriteInfo("ADDScreenActivity.OnCreate",
				"Recovering activity state for" + Integer.toString(_index));

		// The theme has to be chosen before super.onCreate, so this check comes first.
		if (_screen.HasCompositeType(4, 3)) {
			setTheme(android.R.style.Theme_Black_NoTitleBar);
		}
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// onPause compares this count with the creation requests to decide whether the app is
		// still visible.
		ADDApp.incrementActCreates(1);
		//Register the listeners for SD card state changes
		_SDCardStateChangeLstnrAdded = ADDUtil.regSDCardStateChangeLstnrAdded(this);
		_SDCardStateChangeLstnrRemoved = ADDUtil.regSDCardStateChangeLstnrRemoved(this);
		_screen.setScreenActivity(this);
		// One progress dialog per activity; the static helpers always use the one on
		// _currentActivity.
		_progressdialog = new ProgressDialog(this);
		// Only the layout with this id gets a chrome client; elsewhere chromeClient stays null.
		if(12003234 == _screen.getADDContainer().getLayout().getId()){
			chromeClient = new CustomWebChromeClient();
			chromeClient._activity = ADDScreenActivity.this;
		}
		// Runs the screen's show callback last, after the screen is linked to this activity and
		// the dialogs exist.
		_screen._showCallback.Call(null, null);

	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the screen back under the same index so a recreated activity can remove it again in
        // onCreate.
        if(_screen != null){
			ADDMainScreen.put(_index, _screen);
		}
    }
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
     }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A null configuration skips super and only redraws.
		if(newConfig != null){
		    super.onConfigurationChanged(newConfig);
		}
		try{
		//Refresh header line
		ADDContainer addContainer = _screen.getADDContainer();
		addContainer.redrawHeader();
		Vector layoutcells;

		if(addContainer.getLayout() != null) {
			layoutcells = addContainer.getLayout().getLayoutCells();
			//Redraw all the composites
			for(int cnt = 0; cnt < layoutcells.size(); cnt++)
			{
				// Each cell has its own try, so a failing or null composite does not stop the
				// others from redrawing; the outer catch drops any other failure, such as a
				// missing screen.
				try{
					Composite composite = ((LayoutCell)layoutcells.elementAt(cnt)).getComposite();
					if(composite.getCompositeType() == 1)
					{
						ADDTable addTable = (ADDTable)composite.getDevComposite();
						addTable.reDrawFilterOptions();
						addTable.reDrawHorizontalScrollHeader();
						// The last table redrawn is recorded on the main panel as its composite to
						// redraw.
						addContainer._mainpanel._compToRedraw=addTable;
					}
					else if(composite.getCompositeType() == 4)
					{
						Menu menu = (Menu)composite;
						menu.Refresh(null);
					}
					else if(composite.getCompositeType() == 2 ||
							composite.getCompositeType() == 5)
					{
						ADDComposite adComposite = ((ADDComposite)composite.getDevComposite());
						adComposite.ReDrawComposites();
						adComposite.redrawActions();

					}
					else if(composite.getCompositeType() == 18)
					{
						AdView advertisement = (AdView)composite;
						advertisement.Refresh(null);
					}
					
				}catch(Exception e)
				{
					e.printStackTrace();
					RenvoliaException.InnerException(e);
				}
			}
			// On this one layout id, the manual scroll flag is reset after the redraw.
			if( 12002367 == addContainer.getLayout().getId())
			{
				addContainer._mainpanel.setManuallyScrolled(false);
			}
		}
		} catch (Exception ex) {
		}
	}
	public void show() {
		setContentView(_screen.getVG());
		Application.getTheLM().setActiveLayout(_screen.getADDContainer().getLayout());
		// Keeps the soft keyboard hidden when the screen is shown and pans the window rather than
		// resizing it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

	}
	void refresh() {
		try {
			if (_screen == null) {
				return;
			}
			Layout layout = _screen.getADDContainer().getLayout();

				// Failures are only traced with their message, so refresh never throws to its
				// caller.
				Application.getTheLM().refreshLayout(layout);

		} catch (Exception e) {
			Trace.WriteInfo("ADDScreenActivity.refresh", e.getMessage());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		ADDApp.getTheApp().setADDScreenActivity( this);
		if(!ADDApp.isActVisible())
			ADDApp.getTheApp().setActVisible( true );
		if( ADDApp.isUserNavigating() ){
			ADDApp.getTheApp().setUserNavigating( false );
		}
		int eventId;
		// Wrapped so that a missing screen or layout does not stop the resume before the null
		// check below.
		try{
			 eventId = _screen.getADDContainer().getLayout().getEventId();
			ADDApp.getTheApp().GetDeviceFactory().ResetPN(eventId, false);
		}catch(Exception e){

		}
		if (_screen == null) {
			Trace.WriteInfo("ADDScreenActivity.OnResume",
					"Screen is null");
			return;
		}
		Application.getTheLM().setActiveLayout(_screen.getADDContainer().getLayout());
		refresh();
		//Reload for the Session Track Layout
		if (12002403 == _screen.getADDContainer().getLayout().getId() && Application.getFlagForSessionTrackLoad()) {
			// Posted so the progress dialog appears after the resume completes; the flag is
			// checked again because it may be cleared between posting and running, and clearing it
			// makes the reload show only once.
			ADDApp.getMainHandler().post(new Runnable() {
				public void run() {
					try {
						if(Application.getFlagForSessionTrackLoad()){
							showProgress("Loading...");
							Application.setFlagForSessionTrackLoad(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		//Dismiss a progress dialog still showing on the previous activity
		if(_currentActivity != null && _currentActivity._progressdialog != null && _currentActivity._progressdialog.isShowing()){
			// A dialog still showing on the previous activity is dismissed and its counter zeroed,
			// so that activity's later stopProgress calls change nothing.
			if(_currentActivity != this){
				_currentActivity._progressdialog.dismiss();
				_currentActivity._progresscounter = 0;
			}
		}
		_currentActivity = this;
		_screen.setScreenActivity(_currentActivity);

		//Start the periodic refresh timer
		timer = new Timer();
		myTimerTask = new MyTimerTask(_screen.getADDContainer());
		int interval = (StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetAdTimervalue() * 1000);

		if(interval >0)
			timer.schedule(myTimerTask, interval,interval);

		_screen.getADDContainer().showSync(!Application.getTheVM().isSyncInProgress());

		// Any layout other than type 2 clears retainLoginActivity, which onPause checks before
		// finishing a volatile layout.
		if(get_screen().getADDContainer().getLayout().getDAOLayout().LayoutType != 2)
			ADDApp.retainLoginActivity = false;
	}
	public void setViewsToBeRemoved(View view)
	{
		RemovableViewslist.add(view);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(timer !=null){
			timer.cancel();
			timer=null;
		}
		// Marks the app not visible only when every requested activity creation has happened and
		// the user is not moving between screens.
		if(ADDApp.getActCreateRequests() == ADDApp.getActCreates() && !ADDApp.isUserNavigating())
			ADDApp.getTheApp().setActVisible( false );
		if(_screen!=null)
		{
			//If Volatile so finish
			if((_screen.getADDContainer().getLayout().getDAOLayout().IsVolatile==1 && !(_screen.getADDContainer().getLayout().getDAOLayout().LayoutType==2 && ADDApp.retainLoginActivity))){
					finish();
			}
		}
		try{
			// A dialog left showing on a paused activity could outlive its window, so it is
			// dismissed here.
			if(_dlg!=null && _dlg.isShowing())
			{
				_dlg.dismiss();
			}
			final WindowManager wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);

			for(int i=0;i<RemovableViewslist.size();i++)
			{
				wm.removeView(RemovableViewslist.get(i));
			}

			// Reached only if every removeView succeeded; a failure skips the rest and leaves the
			// list as it was.
			RemovableViewslist.clear();
		}catch(Exception e)
		{
			RenvoliaException.InnerException(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		if(_screen==null)
			return true;
		ADDContainer addContainer = _screen.getADDContainer();
		Vector layoutcells;
		try{
			if(addContainer.getLayout() != null) {
				layoutcells = addContainer.getLayout().getLayoutCells();
				for(int cnt = 0; cnt < layoutcells.size(); cnt++) {
					Composite composite = ((LayoutCell)layoutcells.elementAt(cnt)).getComposite();
					if(composite==null)
						continue;
					if(composite.getCompositeType() == 4) {
						Menu menuComposite =  (Menu)composite;
						_optMenu = (ADDMenu)menuComposite.getDevMenu();
						if(_optMenu != null) {
							Vector optionItems = _optMenu.GetContextMenuItems();
							for(int i=0;i<optionItems.size();i++){
								MenuCellItem item=(MenuCellItem)optionItems.elementAt(i);
								MenuItem added = menu.add(android.view.Menu.NONE, item._itemId,item._cellOrder, item._itemName);
								//To set the image for each menu item
								if(item._image != null && item._image.length() > 0){
									Integer imgvalue = 0;
									imgvalue = ADDUtil.getResource(item._image);
									// getResource gives a value of 0 or less when no image
									// matches, and then the item has no icon.
									if( imgvalue > 0 ){
										added.setIcon(Integer.valueOf(imgvalue));
									}
								}
							}
						}
					}
				}
			}


		}catch(Exception e){
				Trace.WriteInfo("ADDScreenAcitivity.onCreateOptionsMenu", e.getMessage());
		}
		// Returns true even after a failure, so whatever items were added still show.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(_optMenu!=null)
		{
			// Item id 0 is reserved for going back to the event home; every other id goes to the
			// menu as a string.
			if(item.getItemId() == 0) {
				backToEventHome();
			}else {
				int itemIdValue;
				itemIdValue = item.getItemId();
				_optMenu.onContextMenuClick(Integer.toString(itemIdValue));
			}
			return true;
		}
		return false;
	}
	public void showPreviousScreen() {
		// Builds a back-key event with repeat count 0, so onKeyDown takes its full back-handling
		// path.
		onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK));
	}
	public void set_screen(ADDMainScreen screen) {
		this._screen = screen;
	}
	public ADDMainScreen get_screen() {
		return _screen;
	}

	/**
	 * Walks the store from _index-1 down to 1, skipping empty slots, and finishes and removes each
	 * screen until it reaches one whose layout type is 1, then finishes itself. With _index 5,
	 * screens 4 and 3 of other types and screen 2 of type 1, screens 4 and 3 close and screen 2 is
	 * left on top.
	 */
	public void backToEventHome(){
		ADDMainScreen screen;
		Object o ;
		for(int i = _index - 1; i > 0; i--){
			o = ADDMainScreen.get(i);
			if(o != null && (o instanceof ADDMainScreen)){
				screen = (ADDMainScreen)o;
				if(screen.getADDContainer().getLayout().getDAOLayout().LayoutType == 1){
					break;
				}else{
					screen._screenActivity.finish();
					ADDMainScreen.remove(i);
				}
			}
		}
		BackPressed();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		IDevConfirmation dConfirm = ADDApp.getTheApp().GetDeviceFactory().GetConfirmation();
		// Codes 2 and 3 check only the first result: a grant runs _permissionCallBack, and a
		// refusal shows a status message.
		switch (requestCode) {
			case REQUEST_CAMERA:{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if(null !=_permissionCallBack)
					_permissionCallBack.Call(null,null);
				} else {
					dConfirm.showStatus("This app requires permission to access the Camera for this function. Please grant access by navigating to Settings>App>Permissions.");
				}
			}
			break;
			case REQUEST_PHONECALL: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if(null !=_permissionCallBack)
						_permissionCallBack.Call(null,null);
				} else {
					dConfirm.showStatus("This app requires permission to access the Phone for this function. Please grant access by navigating to Settings>App>Permissions.");
				}
			}
			break;
			// Code 101 comes from onShowFileChooser: any denial, or an empty result from an
			// interrupted request, opens the chooser without the camera option.
			case 101: {
				if (grantResults.length > 0) {
					boolean showDialog = false;

					for (int i = 0; i < grantResults.length; i++) {
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							showDialog = true;
							break;
						}
					}
					chromeClient.showChooser(showDialog);
				} else {
					chromeClient.showChooser(true);
				}
			}
			break;
		}
	}

	/**
	 * Live only from onResume to onPause; each resume builds a new timer and task.
	 */
	MyTimerTask myTimerTask;
	Timer timer;
	
    /**
     * An inner class, so it shares the activity's pending callback, camera path, package manager
     * and startActivityForResult.
     */
    public class CustomWebChromeClient extends WebChromeClient {

		/**
		 * Set in onCreate; used for the permission checks and requests.
		 */
		Activity _activity = null;

		CustomWebChromeClient() {
		}

		private File createImageFile() throws IOException {
			// The timestamp is the file prefix, and createTempFile adds a unique suffix so
			// repeated captures in the same second still get distinct files.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			return File.createTempFile(timeStamp, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		}

		/**
		 * showDialog true means permissions are missing, so only the gallery picker is offered;
		 * false also tries to add a camera capture intent.
		 */
		private void showChooser(boolean showDialog) {
			Intent takePictureIntent = null;
			if (!showDialog) {
				takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
					File photoFile = null;
					try {
						photoFile = createImageFile();
						takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
					} catch (IOException ex) {
						String TAG = "ErrorCreatingFile";
						Log.e(TAG, "Unable to create Image File", ex);
					}
					// When the file cannot be created, the camera option is dropped and only the
					// gallery remains.
					if (photoFile != null) {
						Uri imageUri = null;
						// From API level N the camera app gets a content URI through the
						// FileProvider authority, as a file URI handed out throws there. Older
						// levels pass a plain file URI.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
							imageUri = FileProvider.getUriForFile(ADDApp.getTheApp().getActivity(), "com.aan.aanconf", photoFile);
						} else  {
							imageUri = Uri.fromFile(photoFile);
						}
						// Kept with a file: scheme so onActivityResult can parse it into a Uri
						// when the camera returns no data.
						mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					} else {
						takePictureIntent = null;
					}
				}
			}
			// The gallery picker is always the chooser's main intent; the camera intent, if any,
			// becomes an extra initial option.
			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");

			Intent[] intentArray;
			if (takePictureIntent != null) {
				intentArray = new Intent[]{takePictureIntent};
			} else {
				intentArray = new Intent[0];
			}

			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Choose");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

			startActivityForResult(chooserIntent, REQUEST_ACTIVITY_FEED_IMAGE);
		}
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			if (mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(null);
			}
			mFilePathCallback = filePathCallback;

			// From Android 13, READ_MEDIA_IMAGES takes the place of the storage permission. If
			// either permission is missing, the request goes out under code 101 and the chooser
			// opens later from onRequestPermissionsResult.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (ContextCompat.checkSelfPermission(_activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(_activity,Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ) {
					_activity.requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA}, 101);
					return true;
				}

			}else{
				if (ContextCompat.checkSelfPermission(_activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					_activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 101);
					return true;
				}
			}
			// Every needed permission is held, so the chooser includes the camera.
			showChooser(false);
			return true;
		}
	}

	/**
	 * Set by onShowFileChooser and answered and cleared in onActivityResult.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * file: URI string of the latest camera output file, set when showChooser builds the capture
	 * intent.
	 */
	private String mCameraPhotoPath;
	private ValueCallback<Uri> mUploadMessage;



	private Uri mCapturedImageURI = null;
	/**
	 * Built in onCreate only for one layout id; onRequestPermissionsResult code 101 calls into it.
	 */
	public CustomWebChromeClient chromeClient = null;
}
