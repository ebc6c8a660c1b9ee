package renvolia.mobile.app;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. Results of requests arrive in the activity's onRequestPermissionsResult.
 */
public class ADDPermissionHelper
{
	/** Requests the permissions not yet granted; returns false (and requests nothing) when all are granted. */
	public static boolean RequestPermissions(Activity activity, String[] permissions, int requestCode)
	{
		// Granted permissions are left out, so the request lists only the missing ones.
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (!HasPermission(activity, permission))
				missing.add(permission);
		}
		// False means no request was made and no result callback will follow.
		if (missing.isEmpty())
			return false;
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
		return true;
	}

	public static boolean HasPermission(Activity activity, String permission)
	{
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void RequestPermission(Activity activity, String permission, int requestCode)
	{
		// Asks even when the permission is already granted; the result still arrives in
		// onRequestPermissionsResult.
		ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
	}
}
