/*
 * Covers the app shell outside any one feature: the launcher activity's start with permissions
 * denied, the shutdown when external storage is not mounted, and the shared progress dialog and
 * the no-network message. The storage tests reset process-wide state with Screens.freshProcess
 * before building the launcher, and tearDown resets it again after every test. The launcher's
 * lifecycle is driven by hand through an ActivityController so that pauses and permission results
 * arrive in a known order.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.Scheduler;

@RunWith(RobolectricTestRunner.class)
public class ShellTest extends ServerTest
{
	/**
	 * The order matches the three PERMISSION_DENIED results passed back in the first test.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.READ_CALENDAR,
			Manifest.permission.WRITE_CALENDAR, Manifest.permission.POST_NOTIFICATIONS };

	@After
	public void tearDown()
	{
		// Clears what a test left in the process so later tests start clean.
		Screens.freshProcess();
	}

	/** The launcher asks for its permissions; denied, the app still starts on the master home with its menu. */
	@Test
	public void startShowsTheMasterHomeEvenWithPermissionsDenied() throws Exception
	{
		// Set before freshProcess so the launcher takes the normal start path rather than the
		// no-storage exit.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screens.freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).denyPermissions(PERMISSIONS);
		ActivityController<ADDActivity> launcher = Robolectric.buildActivity(ADDActivity.class).setup();
		assertTrue(Screens.texts(launcher.get()).contains("Please wait while the application loads..."));
		// A non-null value shows the launcher requested permissions before any result was
		// delivered.
		assertNotNull(shadowOf(launcher.get()).getLastRequestedPermission());
		// the permission dialog pauses and resumes the launcher: its earlier start scheduler ends
		Scheduler first = launcher.get()._appStarter;
		launcher.pause().resume();
		// Reads Scheduler's private static _running vector by reflection; the first start
		// scheduler must be gone from it after the pause and resume, so only one start sequence
		// runs.
		Field running = Scheduler.class.getDeclaredField("_running");
		running.setAccessible(true);
		assertFalse(((Vector)running.get(null)).contains(first));
		// Delivers all three permissions denied; the app must still reach the master home.
		launcher.get().onRequestPermissionsResult(1, PERMISSIONS, new int[] { PackageManager.PERMISSION_DENIED,
				PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });

		ADDScreenActivity home = Screens.next(30000);
		assertNotNull(home);
		assertEquals(900001, Screens.layoutOf(home));
		String texts = Screens.texts(home);
		assertTrue(texts, texts.contains("Events") && texts.contains("Sign In") && texts.contains("About"));
		// The launcher finishes once it has handed over to the home screen.
		assertTrue(launcher.get().isFinishing());
	}

	/** Without mounted storage the app says so and ends itself, showing no layout. */
	@Test
	public void noStorageEndsTheApp()
	{
		Screens.freshProcess();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Robolectric.buildActivity(ADDActivity.class).setup();
		// Idling 200 ms lets the launcher post its toast.
		TestHost.idleFor(200);
		assertEquals("Could not open Database. Please check if SDCard is present. Exiting application...",
				ShadowToast.getTextOfLatestToast());

		// The kill is scheduled on the main looper, not immediate: not killed yet, then killed
		// once 4 s of looper time have passed.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// No screen opens at any point on this path.
		assertNull(Screens.next(1000));
	}

	/** Progress dialogs nest; without a network a screen that needs the server says so. */
	@Test
	public void progressNestsAndNoNetworkIsReported()
	{
		Screens.launch();
		ADDScreenActivity home = Screens.next(30000);

		// showProgress and stopProgress are static and counted: two shows need two stops, so the
		// first stop leaves the dialog showing.
		ADDScreenActivity.showProgress("Loading...");
		Dialog progress = ShadowDialog.getLatestDialog();
		ADDScreenActivity.showProgress("Loading...");
		ADDScreenActivity.stopProgress();
		assertTrue(progress.isShowing());
		ADDScreenActivity.stopProgress();
		assertFalse(progress.isShowing());

		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network models a device with no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(Screens.tap(home, "Events"));
		assertTrue(TestHost.waitFor(() -> "Unable to connect to the server. Please try again when there is network coverage."
				.equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The Events screen never opens after the failed connection.
		assertNull(Screens.next(1000));
	}
}
