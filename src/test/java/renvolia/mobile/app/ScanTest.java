package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;

/**
 * Scan and leads: without a leads licence the leads form shows neither Scan nor its lead actions,
 * only "Become a leads user", which the licence filter refuses; no lead is stored, and an attendee's
 * page offers no lead capture either. Without a scanner app the scan screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends ServerTest
{
	@Test
	public void leadsFormStaysBehindTheLeadsLicence()
	{
		// This attendee has no leads licence. Their id is 502, as the settings query below shows.
		ADDScreenActivity home = Journeys.eventHome("ben@example.org", "ben-secret");
		ADDScreenActivity leads = Journeys.open(home, "Leads");
		assertEquals(900041, Screens.layoutOf(leads));
		View root = leads.getWindow().getDecorView();
		// the form's conditional actions are added once its record is shown
		assertTrue(TestHost.waitFor(() -> Screens.find(root, "Become a leads user") != null, 10000));
		// These are checked only after the wait above. Before it, missing actions would prove
		// nothing.
		assertNull(Screens.find(root, "Scan"));
		assertNull(Screens.find(root, "Capture lead"));
		assertNull(Screens.find(root, "Upload leads"));

		assertTrue(Screens.tap(leads, "Become a leads user"));
		// String.valueOf turns a missing toast into "null", so startsWith fails instead of
		// throwing.
		assertTrue(TestHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.startsWith("Sorry! We could not set you up as a leads user, "), 10000));
		// The refusal leaves the leads flag at 0 on the device.
		assertEquals("0", Utilities.getValuefromInstanceData(StoreMgr.getDevStore(42).getRowsForRawSQL(
				"SELECT cLeadsUser FROM AttendeeSetting WHERE cAttendeeId = 502", null), 0, 0, null));
		assertEquals("0", Utilities.getValuefromInstanceData(StoreMgr.getDevStore(42).getRowsForRawSQL(
				"SELECT COUNT(*) FROM lead", null), 0, 0, null));

		// nor does an attendee's page offer a lead capture
		ADDScreenActivity attendee = Journeys.open(Journeys.open(home, "Attendees"), "Dev Patel");
		assertEquals(900046, Screens.layoutOf(attendee));
		View page = attendee.getWindow().getDecorView();
		// Waiting for an action that does show means the missing capture rows are checked on a
		// filled page.
		assertTrue(TestHost.waitFor(() -> Screens.find(page, "Add to My Contacts") != null, 10000));
		assertNull(Screens.find(page, "Capture as lead"));
		assertNull(Screens.find(page, "Capture as lead online"));
	}

	@Test
	public void scanWithoutAScannerAppCloses()
	{
		Screens.launch();
		assertNotNull(Screens.next(30000));
		// the device has no scanner app (no scan view waits on id 0)
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ADDCamera camera = Robolectric.buildActivity(ADDCamera.class, new Intent().putExtra("id", 0)).setup().get();
		// The failed start finishes the scan screen.
		assertTrue(TestHost.waitFor(camera::isFinishing, 10000));
	}

	/** A scan screen recreated while the scanner is open (rotation) opens no second scanner. */
	@Test
	public void scanScreenRecreatedOpensNoSecondScanner()
	{
		Screens.launch();
		assertNotNull(Screens.next(30000));
		// recreate() destroys and rebuilds the activity, as a rotation does.
		Robolectric.buildActivity(ADDCamera.class, new Intent().putExtra("id", 0)).setup().recreate();
		Predicate<Intent> scan = i -> "com.google.zxing.client.android.renvolia.SCAN".equals(i.getAction());
		// The first scan intent is expected. A second within two seconds would mean the recreated
		// screen opened another scanner.
		assertNotNull(Screens.nextStarted(scan, 5000));
		assertNull(Screens.nextStarted(scan, 2000));
	}
}
