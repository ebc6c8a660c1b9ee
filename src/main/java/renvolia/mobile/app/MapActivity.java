package renvolia.mobile.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Map of a place or a route. Extras: LAT, LNT (double), TITLE, ACTION, SOURCE, DEST, ADD (String).
 */
public class MapActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// TODO(impl)
	}
}
