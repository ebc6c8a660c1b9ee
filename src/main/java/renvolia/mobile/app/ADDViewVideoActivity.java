package renvolia.mobile.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plays a session recording. Extras: fileUrlKey (String), conferenceID (int), ceCreditID (String).
 */
public class ADDViewVideoActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// TODO(impl)
	}
}
