package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.sql.Statement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import renvolia.mobile.app.ui.ADDSettingDialog;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends ServerTest
{
	/**
	 * A fresh process after each test keeps static state, such as the custom stack, from carrying
	 * into the next one.
	 */
	@After
	public void tearDown()
	{
		Screens.freshProcess();
	}

	/**
	 * Sends a back key-down straight to the screen and returns whether the screen handled it.
	 */
	private static boolean back(ADDScreenActivity screen)
	{
		return screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** A menu item opens its layout, back returns to the screen before; back over an edited form asks first. */
	@Test
	public void menuItemOpensItsLayoutAndBackReturns()
	{
		Screens.launch();
		ADDScreenActivity home = Screens.next(30000);
		// A fresh launch opens on the master home layout.
		assertEquals(900001, Screens.layoutOf(home));

		assertTrue(Screens.tap(home, "About"));
		ADDScreenActivity about = Screens.next(20000);
		assertEquals(900004, Screens.layoutOf(about));
		// Opened screens go onto the app's own stack, so the new screen must be on top.
		assertSame(about, Application.LastElementofCustomStack());

		// Back finishes the screen and pops it, leaving home on top again.
		back(about);
		assertTrue(about.isFinishing());
		assertSame(home, Application.LastElementofCustomStack());

		assertTrue(Screens.tap(home, "Sign In"));
		ADDScreenActivity signIn = Screens.next(20000);
		assertEquals(900003, Screens.layoutOf(signIn));
		EditText field = Screens.firstEditText(signIn);
		assertNotNull(field);
		field.setText("ada@example.org");
		// Back over an edited field asks first instead of leaving. The screen stays open until the
		// question is answered.
		back(signIn);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		assertEquals("This action will ignore all the changes made. Do you want to continue?",
				Screens.message(ask));
		assertFalse(signIn.isFinishing());
	}

	/**
	 * The side menu's rows: a layout row opens it, Refresh opens the settings dialog (its Sync now
	 * shows on the Refresh row and the header's Sync icon while it runs), Master home goes back home.
	 */
	@Test
	public void sideMenuRowsDoWhatTheyName()
	{
		Screens.launch();
		ADDScreenActivity home = Screens.next(30000);
		// Child 1 of the drawer layout is the menu. It is kept so its rows can be found after each
		// reopening.
		View drawer = home.get_screen().getDrawerLayout().getChildAt(1);

		Screens.openDrawer(home);
		assertTrue(Screens.tap(drawer, "Refresh"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ADDSettingDialog);
		// The header's Sync icon is looked up before the sync starts, so that its enabled state
		// can be checked during and after.
		View syncIcon = Screens.find(home.getWindow().getDecorView(), "Sync");
		// the sync keeps its count under this lock: held here, the sync can't end while the views are read
		synchronized (Application.getTheVM().getSyncROT())
		{
			assertTrue(Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sync now"));
			// The drawer is reopened so that its rows are read while the sync is running.
			Screens.openDrawer(home);
			assertTrue(TestHost.waitFor(() -> Screens.find(drawer, "Sync In Progress") != null, 10000));
			assertFalse(syncIcon.isEnabled());
		}
		// Once the lock is released the sync can end, and the Refresh row and the enabled icon
		// must both return.
		assertTrue(TestHost.waitFor(() -> Screens.find(drawer, "Refresh") != null && syncIcon.isEnabled(), 20000));

		Screens.openDrawer(home);
		assertTrue(Screens.tap(drawer, "About"));
		ADDScreenActivity about = Screens.next(20000);
		assertEquals(900004, Screens.layoutOf(about));

		View aboutDrawer = about.get_screen().getDrawerLayout().getChildAt(1);
		Screens.openDrawer(about);
		assertTrue(Screens.tap(aboutDrawer, "Master home"));
		// Master home finishes the screen after a short idle, not at the tap itself.
		TestHost.idleFor(100);
		assertTrue(about.isFinishing());
		assertSame(home, Application.LastElementofCustomStack());
	}

	/** A side-menu section hidden by its expression hides its rows with it. */
	@Test
	public void sideMenuHidesTheRowsOfAHiddenSection() throws Exception
	{
		// The section item's JSON, up to its ExpressionSql value. The null expression is swapped
		// for one that returns 0.
		String account = "\"ItemKey\":\"SECTION2\",\"ItemData\":null,\"Type\":17,\"Image\":null,\"CountSql\":null,\"ExpressionSql\":";
		replaceInLayout(900010, account + "null", account + "\"SELECT 0\"");
		// A null email enters the event as a guest.
		ADDScreenActivity home = Journeys.eventHome(null, null);
		View drawer = home.get_screen().getDrawerLayout().getChildAt(1);
		Screens.openDrawer(home);
		// About, outside the hidden section, still shows. Master home, inside it, is gone.
		assertNotNull(Screens.find(drawer, "About"));
		assertNull(Screens.find(drawer, "Master home"));
	}

	/** Entering event 42 from the events list shows its splash image; Continue opens the event's home. */
	@Test
	public void selectingAnEventShowsItsSplashThenItsHome() throws Exception
	{
		try (Statement sql = server.db().createStatement())
		{
			sql.execute("UPDATE EV100.Event SET LoginMode = 0 WHERE Id = 42");
			sql.execute("UPDATE EV42.Conference SET cSplashPortrait = './static/splash.png', "
					+ "cSplashLandscape = './static/splash_land.png' WHERE Id = 42");
		}
		Screens.launch();
		ADDScreenActivity home = Screens.next(30000);
		assertTrue(Screens.tap(home, "Events"));
		ADDScreenActivity events = Screens.next(20000);
		assertEquals(900002, Screens.layoutOf(events));
		assertTrue(TestHost.waitFor(() -> Screens.find(events.getWindow().getDecorView(), "Spring Medical Congress 2030") != null, 10000));
		assertTrue(Screens.tap(events, "Spring Medical Congress 2030"));
		// Here Enter event leads to the splash rather than to the sign-in screen.
		assertTrue(Screens.tap(events, "Enter event"));

		Activity splash = Screens.next(ADDSplashScreen.class, 20000);
		assertNotNull(splash);
		// The current event is already set when the splash shows.
		assertEquals(42, Application.getCurrentEventId());
		// the image shows on the splash background: some pixel differs from it
		ViewGroup main = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		int background = ((ColorDrawable) main.getBackground()).getColor();
		Bitmap image = ((BitmapDrawable) main.getChildAt(0).getBackground()).getBitmap();
		// The scan stops at the first differing pixel. An image drawn entirely in the background
		// colour fails the check.
		boolean shows = false;
		for (int x = 0; x < image.getWidth() && !shows; x++)
			for (int y = 0; y < image.getHeight() && !shows; y++)
				shows = image.getPixel(x, y) != background;
		assertTrue(shows);
		// a square display's mode (3) is neither layout: the splash keeps default layout parameters
		Robolectric.buildActivity(ADDSplashScreen.class, new Intent(splash.getIntent()).putExtra("orientation", 3)).setup();
		assertTrue(Screens.tap(splash, "Continue"));
		ADDScreenActivity eventHome = Screens.next(20000);
		assertEquals(900010, Screens.layoutOf(eventHome));
		// Continue finishes the splash as it opens the event home.
		assertTrue(splash.isFinishing());

		// the guest's splash audit, refused by the server, stays on the device after Sync now for a later sync
		String audit = "SELECT cFwdSyncRequired FROM Audit WHERE cFid = '13000622'";
		// "1" in cFwdSyncRequired marks a row still waiting to be sent.
		assertTrue(TestHost.waitFor(() -> "1".equals(Utilities.getValuefromInstanceData(StoreMgr.getDevStore(42).getRowsForRawSQL(audit, null), 0, 0, null)), 10000));
		assertTrue(Screens.tap(eventHome, "Sync"));
		assertTrue(Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sync now"));
		// The flag is read only after the sync has ended, so the "1" below is its state after the
		// sync.
		assertTrue(TestHost.waitFor(() -> !Application.getTheVM().isSyncInProgress(), 20000));
		assertEquals("1", Utilities.getValuefromInstanceData(StoreMgr.getDevStore(42).getRowsForRawSQL(audit, null), 0, 0, null));
	}
}
