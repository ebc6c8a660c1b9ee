package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;

/** F9: the leads form's Scan runs the scanner through ADDCamera; the code captures the lead. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends ServerTest
{
	@Test
	public void scannedCodeCapturesALead()
	{
		ADDScreenActivity home = Journeys.eventHome("ben@example.org", "ben-secret");
		ADDScreenActivity leads = Journeys.open(home, "Leads");
		assertTrue(Screens.tap(leads, "Scan"));
		Activity camera = Journeys.nextController(ADDCamera.class, 10000).get();

		Intent scan = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.renvolia.SCAN", scan.getAction());
		assertEquals("QR_CODE_MODE", scan.getStringExtra("SCAN_MODE"));
		shadowOf(camera).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "R504").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		assertTrue(camera.isFinishing());

		assertTrue(TestHost.waitFor(() -> StoreMgr.getDevStore(42).getRowsForRawSQL(
				"SELECT cAttendeeId FROM lead WHERE cRegistrationId = 'R504' AND cOwnerId = 502", null)
				.RecordList.size() == 1, 10000));
	}
}
