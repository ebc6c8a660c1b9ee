/*
 * Signs in, opens the keynote session and reads the device calendar through the app's
 * ContentResolver after each schedule tap. Adding gives one entry, adding again still gives one,
 * and removing leaves none. setUp turns calendar sync on in the server's database before any
 * screen is opened.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.CalendarContract;

import java.sql.Statement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renvolia.mobile.CalendarProviderStandIn;
import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;

/** My schedule with calendar sync on: ADDEventManager keeps one device calendar entry per scheduled session. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends ServerTest
{
	@Before
	public void setUp() throws Exception
	{
		try (Statement sql = server.db().createStatement())
		{
			// JUnit runs ServerTest's @Before first, so server is already the fresh server for
			// this test when this update runs.
			sql.execute("UPDATE EV42.AttendeeSetting SET cCalendarSync = 1 WHERE cAttendeeId = 501");
		}
		CalendarProviderStandIn.register();
	}

	/** title, location, start and end of the calendar's entries, one line each. */
	private static String entries()
	{
		StringBuilder sb = new StringBuilder();
		// The selection and sort order are null, so every row of CalendarContract.Events is read
		// in the provider's order; an empty calendar gives the empty string.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[] { "title", "eventLocation", "dtstart", "dtend" }, null, null, null))
		{
			// Each row becomes title|location|start|end plus a newline, the same shape as the
			// expected keynote line.
			while (c.moveToNext())
				sb.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getLong(2)).append('|').append(c.getLong(3)).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void scheduledSessionHasOneCalendarEntryUntilRemoved()
	{
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		ADDScreenActivity sessions = Journeys.open(home, "Sessions");
		// The sessions list can fill in after its screen shows, so the keynote row is awaited
		// before it is tapped.
		assertTrue(TestHost.waitFor(() -> Screens.find(sessions.getWindow().getDecorView(), SessionActionsTest.KEYNOTE) != null, 10000));
		ADDScreenActivity session = Journeys.open(sessions, SessionActionsTest.KEYNOTE);

		// The whole dump is compared, so a match also proves there is no second entry.
		String keynote = SessionActionsTest.KEYNOTE + "|Hall A|1904979600000|1904983200000\n";
		assertTrue(Screens.tap(session, "Add to My Schedule"));
		assertTrue(TestHost.waitFor(() -> keynote.equals(entries()), 10000));
		// added again: the old entry is replaced, not doubled
		assertTrue(Screens.tap(session, "Add to My Schedule"));
		// The second add leaves the same expected text, so there is no change to wait for; idling
		// one second gives a duplicate time to appear before the check.
		TestHost.idleFor(1000);
		assertEquals(keynote, entries());

		assertTrue(Screens.tap(session, "Remove from My Schedule"));
		assertTrue(TestHost.waitFor(() -> entries().isEmpty(), 10000));
	}
}
