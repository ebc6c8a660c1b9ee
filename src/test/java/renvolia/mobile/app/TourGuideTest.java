/*
 * Checks that opening the Events layout (900002) from the home screen starts the tour-guide
 * activity with its text shown and one TourGuideAudit row for that layout flagged for forward
 * sync, and that opening the same layout again after going back starts no guide.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ui.ADDTourGuideActivity;
import renvolia.mobile.framework.StoreMgr;

/** The tour guide: a layout's guide opens on its first visit, not on the second. */
@RunWith(RobolectricTestRunner.class)
public class TourGuideTest extends ServerTest
{
	@Test
	public void guideOpensOnFirstVisitOnly()
	{
		Screens.launch();
		ADDScreenActivity home = Screens.next(30000);
		assertTrue(Screens.tap(home, "Events"));
		ADDScreenActivity events = Screens.next(20000);
		assertEquals(900002, Screens.layoutOf(events));

		// The guide is awaited by its class after the layout screen, so it has to appear as a
		// separate activity on top of the events screen.
		Activity guide = Screens.next(ADDTourGuideActivity.class, 10000);
		assertNotNull(guide);
		assertTrue(TestHost.waitFor(() -> Screens.texts(guide).contains("Tap an event to see its programme."), 10000));
		// Exactly one audit row must match, so a second row for the same layout would also fail
		// the count.
		assertEquals(1, StoreMgr.getDevStore(100).getRowsForRawSQL(
				"SELECT cId FROM TourGuideAudit WHERE cLayoutId = 900002 AND cFwdSyncRequired = 1", null).RecordList.size());
		assertTrue(Screens.tap(guide, "Close"));
		assertTrue(guide.isFinishing());

		// Back is sent as a key-down event on the events screen, which returns to home before the
		// second tap.
		events.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Screens.tap(home, "Events"));
		assertEquals(900002, Screens.layoutOf(Screens.next(20000)));
		// The short wait here only bounds how long the test looks for a guide; a null result means
		// none was started.
		assertNull(Screens.next(ADDTourGuideActivity.class, 2000));
	}
}
