package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import renvolia.mobile.app.ui.ADDCustomView;

/**
 * Launches the QR scanner, passes the scan result to the custom view registered under the "id"
 * extra, then finishes.
 */
public class ADDCamera extends Activity{

	ADDCustomView _cv;
	
	public void show(ViewGroup parent) {
		// Needs an activity that answers this action. Without one, startActivityForResult throws,
		// and onCreate turns that into a cancelled result.
		Intent scanIntent = new Intent("com.google.zxing.client.android.renvolia.SCAN");  
		scanIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");	
		startActivityForResult(scanIntent, 0);
	}
	
	/**
	 * Method to check whether the mentioned application is installed or not in the phone.
	 * @param applicationName package name of the application
	 * @return boolean , return whether the application is installed or not
	 */
	private boolean isAppInstalled(String applicationName)  
	{  
	       PackageManager pm = getPackageManager();  
	       boolean installed = false;  
	       try {  
	           pm.getPackageInfo(applicationName,PackageManager.GET_ACTIVITIES);  
	           installed = true;  
	       } catch (PackageManager.NameNotFoundException e) {  
	           installed = false;  
	       }  
	       return installed;  
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// The launching intent must carry an int "id" extra.
		_cv = (ADDCustomView)ADDMainScreen.get(getIntent().getExtras().getInt("id"));
		// a recreated screen (rotation) waits for the scanner it already opened
		if (savedInstanceState == null)
		ADDApp.getMainHandler().post(new Runnable() {

			@Override
			public void run(){

						try {
							show(null);
						} catch (Exception e) {
							e.printStackTrace();
							onActivityResult(0, RESULT_CANCELED, null);
						}
				
			}
		});
	}
	
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		
	    // Cancelled or failed scans report empty strings.
	    String contents = "";
	    String format = "";
	    
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
			    contents = intent.getStringExtra("SCAN_RESULT");
			    format = intent.getStringExtra("SCAN_RESULT_FORMAT");
			}
		}
		
		if (_cv!= null) {
			_cv.Notify(requestCode, contents, format);  
		}
		// Finishes after every result, cancel included.
		finish();
	}
}
