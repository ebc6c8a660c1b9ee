package renvolia.mobile.framework;

import android.app.Activity;

import org.robolectric.Robolectric;

import renvolia.mobile.Screens;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDApp;

/**
 * Starts the framework the way ADDApp does when its first activity arrives (ADDApp.setActivity:
 * Application.initEssential, then Application.init off the UI thread), and waits for it.
 */
final class FrameworkStart
{
	private FrameworkStart()
	{
	}

	static void start()
	{
		// an earlier test's screen is no current screen here (its progress dialog is gone)
		Screens.freshProcess();
		// A plain Activity is enough for setActivity to start the framework.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ADDApp.getTheApp().setActivity(activity);
		// Initialization runs off the UI thread, so wait up to 20 s. Failing to start throws and
		// fails the calling test.
		if (!TestHost.waitFor(() -> ADDApp.isInit(), 20000))
			throw new AssertionError("the framework did not start");
	}
}
