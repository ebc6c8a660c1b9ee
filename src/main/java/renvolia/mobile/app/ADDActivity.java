/*
 * Shows a full-screen splash screen at launch, saves a selected value and any launch URI into the
 * app's private preferences, and asks for calendar and notification permissions. Once that request
 * is handled, proceedAfterPermission sets the app's permission flag, registers the SD card
 * receivers and ends the app if no card is mounted. Each resume starts a Scheduler that calls
 * runTask with this activity. runTask does nothing until the permission flag is set. After that,
 * it posts a main-thread check that either ends the app or gives this activity to ADDApp through
 * setActivity, and then it cancels the scheduler.
 */
package renvolia.mobile.app;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString.Misc;
import renvolia.mobile.framework.ICustomRunnable;
import renvolia.mobile.framework.Scheduler;

public class ADDActivity extends AppCompatActivity implements ICustomRunnable {
	/**
	 * Both are set only in proceedAfterPermission, so they are still null if onDestroy runs before
	 * that method does.
	 */
	private BroadcastReceiver _SDCardStateChangeLstnrAdded = null,
			_SDCardStateChangeLstnrRemoved = null;
	ViewGroup _splashFrame = null;
	
	/**
	 * Stays -1 until runTask gets past its permission check; getSchedulerThreadId exposes it.
	 */
	private long _schedulerThrdId = -1;
	
	/**
	 * Built when the activity is constructed, so it posts to the main thread's looper; runTask
	 * uses it to move its work off the scheduler's callback.
	 */
	Handler _ADDActHandler = new Handler();
	
	Scheduler _appStarter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent i = getIntent();
		// The value goes into preferences named after the package and private to this app; commit
		// writes it synchronously before startup continues.
		if (i.hasExtra(Misc.SELECTED_PN)) {
			String pn = i.getStringExtra(Misc.SELECTED_PN);
			if (pn != null && pn.length() > 0) {
				SharedPreferences prefs = getSharedPreferences(
						getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE);
				prefs.edit().putString(Misc.SELECTED_PN, pn).commit();
			}
		}
		
		// String.valueOf turns a missing URI into the text "null", so the contains check cannot
		// throw; only URIs containing launchapp are stored, whole, under CustomIntentData.
		String data = String.valueOf(i.getData());
		if (data.contains("launchapp")) {
			if (data != null && data.length() > 0) {
				SharedPreferences prefs = getSharedPreferences(
						getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE);
				prefs.edit().putString("CustomIntentData", data).commit();
			}
		}
		
		// The theme is set before super.onCreate so the window is built with no title bar and in
		// full screen.
		setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setWelcomeScreen();

		// Check and request permissions; proceed directly if nothing had to be requested
		String[] permissions = new String[]{
				Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR,
				Manifest.permission.POST_NOTIFICATIONS
		};
		// Request code 1 must match the check in onRequestPermissionsResult.
		boolean requested = ADDPermissionHelper.RequestPermissions(this, permissions, 1);
		if (!requested) {
			proceedAfterPermission();
		}
	}
	
	/**
	 * Setting the flag here is what lets runTask get past its early return on a later scheduler
	 * call.
	 */
	private void proceedAfterPermission() {
		// continue once the permission request has been handled
		ADDApp.setHasPermissions();
		_SDCardStateChangeLstnrAdded = ADDUtil.regSDCardStateChangeLstnrAdded(this);
		_SDCardStateChangeLstnrRemoved = ADDUtil.regSDCardStateChangeLstnrRemoved(this);
		if (!ADDUtil.isSDCardMounted()) {
			// With no card, the home layout id is reset and the layout stack closed, and any
			// failure there is ignored so that EndApp is still handed to EnqueueAndWait.
			ADDConfirmation.showToast("Could not open Database. Please check if SDCard is present. Exiting application...");
			// Exit the application
			try {
				Application.getTheLM().setHomeLayoutId(0);
				Application.getTheLM().manageStackForClose(null);
			} catch (Exception e) {
			}
			ADDApp.getTheApp().EnqueueAndWait(new Runnable() {
				public void run() {
					ADDUtil.EndApp();
				}
			});
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void onResume() {
		super.onResume();
		
		setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		
		setWelcomeScreen();
		// A new scheduler is made on every resume, in place of an earlier one still waiting; it
		// calls runTask, which cancels it after the first run that finds permissions handled.
		if (_appStarter != null)
			_appStarter.cancel();
		_appStarter = new Scheduler(this, 0, 1000);
	}
	
	/**
	 * Rebuilt on both create and resume; keeps _splashFrame so a configuration change can swap the
	 * splash image in place.
	 */
	private void setWelcomeScreen() {
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		ImageView iv = new ImageView(this);
		_splashFrame = new LinearLayout(this);
		iv.setImageDrawable(getResources().getDrawable(
				ADDUtil.getResource("splash")));
		
		// The same params object is given to the image and later to the outer layout, so both fill
		// their parent with weight 1, while the frame below gets weight 0.5.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
		                                             LayoutParams.FILL_PARENT, 1);
		layoutParams.gravity = Gravity.CENTER;
		iv.setLayoutParams(layoutParams);
		
		LayoutParams vgLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
		                                LayoutParams.WRAP_CONTENT, 0.5f);
		vgLayoutParams.gravity = Gravity.CENTER;
		_splashFrame.setLayoutParams(vgLayoutParams);
		_splashFrame.addView(iv);
		
		l.setLayoutParams(layoutParams);
		l.addView(_splashFrame);
		l.setBackgroundResource(ADDUtil.getResource("splash_bg"));
		
		TextView tv = new TextView(this);
		tv.setText("Please wait while the application loads...");
		tv.setTextColor(Color.BLACK);
		LinearLayout waitRow = new LinearLayout(this);
		waitRow.setGravity(Gravity.CENTER_HORIZONTAL);
		waitRow.addView(tv);
		
		l.addView(waitRow);
		
		setContentView(l);
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		Toast.makeText(ADDApp.getTheApp(), "Restoring the Application",
		               Toast.LENGTH_LONG).show();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
				// Reloading the drawable after the change lets resources pick the splash variant
				// for the new configuration; the frame's first child is the image added by
				// setWelcomeScreen.
				if(_splashFrame != null && _splashFrame.getChildAt(0) instanceof ImageView)
				{
					Drawable dr = getResources().getDrawable(ADDUtil.getResource("splash"));
					ImageView iv = (ImageView)_splashFrame.getChildAt(0);
					iv.setImageDrawable(dr);
				}
	}
	
	public void runTask(long _threadId) {
		
		// Returns early while the flag is unset and leaves the scheduler running, so a later call
		// tries again.
		if(!ADDApp.getHasPermissions())
			return;
		
		_schedulerThrdId = _threadId;
		// The mount check runs again here because the card may have been removed since startup.
		// Only if it is still mounted is this activity passed to setActivity.
		Runnable r = new Runnable() {
			public void run() {
				if (!ADDUtil.isSDCardMounted()) {
					ADDConfirmation.showToast("Could not open Database. Please check if SDCard is present. Exiting application...");
					// Exit the application
					try {
						Application.getTheLM().setHomeLayoutId(0);
						Application.getTheLM().manageStackForClose(null);
					} catch (Exception e) {
					}
					ADDApp.getTheApp().EnqueueAndWait(new Runnable() {
						public void run() {
							ADDUtil.EndApp();
						}
					});
					
					return;
				}
				
				ADDApp.getTheApp().setActivity(ADDActivity.this);
			}
		};
		_ADDActHandler.post(r);
		
		// Cancels whichever scheduler the field holds at this moment, which is the latest one made
		// by onResume.
		_appStarter.cancel();
	}
	
	public long getSchedulerThreadId() {
		return _schedulerThrdId;
	}
	
	protected void onDestroy() {
		ADDUtil.unRegisterSDCardStateChangeListener(this, _SDCardStateChangeLstnrAdded);
		ADDUtil.unRegisterSDCardStateChangeListener(this, _SDCardStateChangeLstnrRemoved);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1, the one sent from onCreate, continues startup.
		if (requestCode == 1) {
			// Proceed regardless of the user's choice
			proceedAfterPermission();
		}
	}
}
