/*
 * Follows event 42's session lists with Ada signed in. Opening the by-hour list must leave one
 * Audit row waiting for forward sync. The plain list pages two rows at a time, filters by typed
 * text, shows an empty-list message and opens a row's detail layout. A second test checks that the
 * exhibitor list's licensed header icons stay absent.
 */
package renvolia.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.Journeys;
import renvolia.mobile.framework.StoreMgr;

/**
 * The event's session list (server filter 700001, two rows a page, free-text search) and its
 * licensed header icons; the tracked list by hour is audited.
 */
@RunWith(RobolectricTestRunner.class)
public class ListTest extends ServerTest
{
	@Test
	public void listShowsPagesSearchesAndOpensARow()
	{
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		// the indexed list by hour is one the event tracks (auditAction)
		ADDScreenActivity byHour = Journeys.open(home, "Sessions by hour");
		assertEquals(900019, Screens.layoutOf(byHour));
		// Parameters bind in order: cFid 102, cLabel 700002, cAttendeeId 501. The query is polled
		// because the row may be written after the screen appears, and exactly one row must match.
		assertTrue(TestHost.waitFor(() -> StoreMgr.getDevStore(42).getRowsForRawSQL("SELECT cId FROM Audit WHERE cFid = ? AND cLabel = ?"
				+ " AND cAttendeeId = ? AND cFwdSyncRequired = 1", new String[] { "102", "700002", "501" }).RecordList.size() == 1, 10000));
		byHour.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(Screens.tap(home, "Sessions"));
		ADDScreenActivity sessions = Screens.next(20000);
		View root = sessions.getWindow().getDecorView();
		ListView list = Screens.all(root, ListView.class).get(0);
		// The first page holds two rows. Show more... adds the next two, so the count goes from 2
		// to 4, and row 2 is the first of the new page.
		assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
		assertEquals("Opening keynote: the heart of modern care", Screens.rowTitle(list, 0));

		assertTrue(Screens.tap(sessions, "Show more..."));
		assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() == 4, 10000));
		assertEquals("Sleep and the brain", Screens.rowTitle(list, 2));

		EditText search = Screens.all(root, EditText.class).get(0);
		search.setText("heart");
		// The filter leaves two matches with Heart failure update second, and the Show more... row
		// must then be gone.
		assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() == 2
				&& Screens.rowTitle(list, 1).equals("Heart failure update"), 10000));
		assertNull(Screens.find(root, "Show more..."));

		search.setText("zebra");
		// A search with no match must empty the adapter and show the empty-list message, not keep
		// the earlier rows.
		assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() == 0
				&& Screens.find(root, "No information available.") != null, 10000));

		search.setText("sleep");
		assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() == 1, 10000));
		// performItemClick with a null view, position 0 and id 0 taps the only remaining row.
		list.performItemClick(null, 0, 0);
		ADDScreenActivity detail = Screens.next(20000);
		assertEquals(900012, Screens.layoutOf(detail));
		// The title is matched with a trailing space, as the detail screen's text ends with one.
		assertTrue(TestHost.waitFor(() -> Screens.find(detail.getWindow().getDecorView(), "Sleep and the brain ") != null, 10000));
	}

	/** The exhibitor list asks for the floor plan and the advisor; without their licences (144, 178) neither shows. */
	@Test
	public void licensedHeaderIconsStayHidden()
	{
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		ADDScreenActivity exhibitors = Journeys.open(home, "Exhibitors");
		View root = exhibitors.getWindow().getDecorView();
		ListView list = Screens.all(root, ListView.class).get(0);
		// Waiting for rows first means the screen is filled before the icons are checked for
		// absence; checking earlier could pass on an empty screen.
		assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() > 0, 10000));
		assertNull(Screens.find(root, "Floor Plan"));
		assertNull(Screens.find(root, "Advisor"));
	}
}
