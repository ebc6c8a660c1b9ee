/*
 * Rates session 1001 as Ada. The detail screen must show two rating bars, the first reading 4 with
 * a (2) count of raters. Setting the second to 5 must store cRatings 5 with cFwdSyncRequired 1 in
 * event 42's device store. A manual Sync now must then carry the 5 to the server's SessionRatings.
 */
package renvolia.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.Journeys;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;

/** The rating of a session (1001, rated 4 and 3 by two others). */
@RunWith(RobolectricTestRunner.class)
public class RatingTest extends ServerTest
{
	/**
	 * Returns Ada's rating for session 1001 as the server holds it, or null when she has no row
	 * there.
	 */
	private String serverRating() throws Exception
	{
		try (Statement sql = server.db().createStatement();
				ResultSet rs = sql.executeQuery("SELECT cRatings FROM EV42.SessionRatings WHERE cSessionId = 1001 AND cAttendeeId = 501"))
		{
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void myRatingIsKeptAndSentByTheNextSync() throws Exception
	{
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		assertTrue(Screens.tap(home, "Sessions"));
		ADDScreenActivity sessions = Screens.next(20000);
		ListView list = Screens.all(sessions.getWindow().getDecorView(), ListView.class).get(0);
		assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() > 0, 10000));
		list.performItemClick(null, 0, 0);
		ADDScreenActivity session = Screens.next(20000);
		View root = session.getWindow().getDecorView();

		assertTrue(TestHost.waitFor(() -> Screens.all(root, RatingBar.class).size() == 2, 10000));
		List<RatingBar> bars = Screens.all(root, RatingBar.class);
		assertEquals(4f, bars.get(0).getRating(), 0f);
		assertNotNull(Screens.find(root, "(2)"));

		bars.get(1).setRating(5);
		// The concatenated column joins rating and sync flag into one value, read from row 0,
		// column 0, so "5|1" checks both at once.
		assertEquals("5|1", Utilities.getValuefromInstanceData(StoreMgr.getDevStore(42).getRowsForRawSQL(
				"SELECT cRatings || '|' || cFwdSyncRequired FROM SessionRatings WHERE cSessionId = 1001 AND cAttendeeId = 501", null), 0, 0, null));

		assertTrue(Screens.tap(session, "Sync"));
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(Screens.tap(settings.getWindow().getDecorView(), "Sync now"));
		// The server is read only once the view manager reports no sync running; checking earlier
		// could find the old value.
		assertTrue(TestHost.waitFor(() -> !Application.getTheVM().isSyncInProgress(), 20000));
		assertEquals("5", serverRating());
	}
}
