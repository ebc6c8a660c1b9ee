/*
 * Opens one seeded session as a signed-in attendee and exercises its screen's actions. keynote()
 * signs in, opens the sessions list, waits for the session's title to render and opens it; both
 * tests start from there. The recording is checked through the VideoView's shadow, the virtual
 * meeting by the next started VIEW intent, and check-in through the input dialog and a count on
 * the server's CheckIn table.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.VideoView;

import com.aan.aanconf.R;

import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;

/** Video and virtual meeting, check-in code: actions of a session's screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionActionsTest extends ServerTest
{
	/**
	 * Must match the listed title exactly, since the session is both found and opened by this
	 * text.
	 */
	static final String KEYNOTE = "Opening keynote: the heart of modern care";

	private ADDScreenActivity keynote()
	{
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		ADDScreenActivity sessions = Journeys.open(home, "Sessions");
		// The list fills asynchronously, so the title is awaited before the session is opened.
		assertTrue(TestHost.waitFor(() -> Screens.find(sessions.getWindow().getDecorView(), KEYNOTE) != null, 10000));
		return Journeys.open(sessions, KEYNOTE);
	}

	/** The recording plays in ADDViewVideoActivity; the virtual meeting's URL comes from CU_GET_VIRTUAL_MEETING_URL. */
	@Test
	public void recordingPlaysAndVirtualMeetingOpens()
	{
		ADDScreenActivity session = keynote();
		assertTrue(Screens.tap(session, "View recording"));
		ADDViewVideoActivity video = Journeys.nextController(ADDViewVideoActivity.class, 10000).get();
		// Reads the activity's _videoView field directly; the video's URI is built from the
		// server's base URL.
		assertEquals(server.baseUrl() + "/static/keynote.mp4", shadowOf(video._videoView).getVideoURIString());
		assertTrue(video._videoView.isPlaying());

		assertTrue(Screens.tap(session, "Join virtual meeting"));
		// Matches the first started ACTION_VIEW intent, whose data string must carry the session
		// and attendee ids.
		Intent meeting = Screens.nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()), 10000);
		assertNotNull(meeting);
		assertEquals(server.baseUrl() + "/page/meeting?session=1001&attendee=501", meeting.getDataString());
	}

	/** A wrong code is refused; the session's code checks the attendee in on the server. */
	@Test
	public void checkInCodeIsVerified() throws Exception
	{
		ADDScreenActivity session = keynote();
		assertTrue(Screens.tap(session, "Check in"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText code = dialog.findViewById(R.id.txt_input);
		code.setText("XYZ");
		dialog.findViewById(R.id.btn_okay).performClick();
		// No wait is needed: the toast appears synchronously and the dialog stays open for another
		// try.
		assertEquals("This is an invalid code for this session!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		code.setText("abc");
		dialog.findViewById(R.id.btn_okay).performClick();
		// The accepted code checks the attendee in on the server asynchronously, so the CheckIn
		// row is polled for.
		assertTrue(TestHost.waitFor(() -> checkIns() == 1, 10000));
	}

	private int checkIns()
	{
		// Counts check-ins for the session and attendee fixed in the query; any failure becomes an
		// AssertionError.
		try (ResultSet rs = server.db().createStatement().executeQuery("SELECT COUNT(*) FROM CheckIn WHERE SessionId = 1001 AND AttendeeId = 501"))
		{
			rs.next();
			return rs.getInt(1);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}
}
