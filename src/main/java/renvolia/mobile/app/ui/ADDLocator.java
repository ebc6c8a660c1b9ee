package renvolia.mobile.app.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows one address on a map. Extras: lat, lng (Double), addr (String).
 */
public class ADDLocator extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// TODO(impl)
	}
}
