package renvolia.mobile.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Camera capture screen. Extras: cameraId (int), title (String), path (String, temp image path).
 */
public class ADDCameraViewActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// TODO(impl)
	}
}
