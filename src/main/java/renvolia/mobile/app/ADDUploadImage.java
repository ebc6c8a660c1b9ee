package renvolia.mobile.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Picks or captures an image (or file) and uploads it for a property. Extras: eventId (int), propId (String), fileType ("other"), Width/Height (int, -1 = any).
 */
public class ADDUploadImage extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// TODO(impl) (the caller counted ADDApp.incrementActCreateRequests(1), so count ADDApp.incrementActCreates(1) here)
	}
}
