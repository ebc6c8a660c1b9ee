package renvolia.mobile.app;

import android.os.Bundle;

/**
 * The screen activity of the home layout (started like ADDScreenActivity, with the registry id
 * in extra "id"). It is created like any screen and is known to the app as its home screen.
 */
public class ADDHomeScreenActivity extends ADDScreenActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs on every creation, so a recreated home screen registers its id again.
		ADDApp.setHomeScreenId(_index);
	}
}
