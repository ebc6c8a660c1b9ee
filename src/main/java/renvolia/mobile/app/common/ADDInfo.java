/*
 * Supplies device details to the framework: an identifier taken from the ANDROID_ID setting, the
 * display density captured at construction, make and model, and dp/pixel conversions. The
 * constructor reads the app's current activity, so it must run after that activity exists.
 */
package renvolia.mobile.app.common;

import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.common.IDevInfo;

public class ADDInfo implements IDevInfo
{

	int deviceType = 2;
	String btMacId = null;
	String deviceIMEIId;
	String deviceIMSIId;
	int screenHeight;
	int screenWidth;
	int density;

	public int getDeviceDensity() {
		return density;
	}

	/**
	 * Multiplies before the integer division, so 3 dp at 240 dpi gives 720/160 = 4, truncating
	 * 4.5.
	 */
	public int getPxlFromDpi(int dpi) {
		return (dpi * getDeviceDensity() / DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * Rounds instead of truncating: 3.0 dp at 240 dpi gives 4.5, which rounds to 5.
	 */
	public int getPxlFromDpi(double dpi) {
		return (int) Math.round(dpi * getDeviceDensity() / DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * Uses the activity's current display metrics rather than the cached density, so 30 px at 480
	 * dpi gives 4800/480 = 10.
	 */
	public int getDpiFromPxl(int pxl) {
		DisplayMetrics metrics = ADDApp.getTheApp().getActivity().getResources().getDisplayMetrics();
		return (int)((double)(pxl * DisplayMetrics.DENSITY_DEFAULT)/metrics.densityDpi);
	}

	public ADDInfo() {
		this.deviceIMEIId = null;
		// The same ANDROID_ID value serves as both the IMEI and the IMSI field.
		this.deviceIMEIId = Settings.System.getString(ADDApp.getTheApp().getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		this.deviceIMSIId = this.deviceIMEIId;

		// Screen size is not measured, so both size getters return 0.
		screenHeight = 0;
		screenWidth = 0;
		DisplayMetrics dm = new DisplayMetrics();
		ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.densityDpi;
	}

	public String getDeviceMakeAndModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The check is case-sensitive and avoids repeating the maker's name. For example,
		// manufacturer "acme" with model "X1" gives "Acme X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
	
	public String getBTMacId() { return this.btMacId; }
	public String getDeviceIMEIId() { return this.deviceIMEIId; }
	
	public int getDeviceType() { return this.deviceType; }
	
	public int getScreenHeight() { return this.screenHeight; }
	public int getScreenWidth() { return this.screenWidth; }
}
