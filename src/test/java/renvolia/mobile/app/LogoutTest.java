package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;

/** The side menu's Log out asks first, holds back while data is unsynced, then ends the session; the next sign-in after accepted terms. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends ServerTest
{
	/** Taps Log out in the drawer, confirms, and returns the prompt. */
	private static AlertDialog logOut(ADDScreenActivity screen)
	{
		// The drawer must be open before its rows can be tapped. Child 1 of the drawer layout
		// holds the menu rows.
		Screens.openDrawer(screen);
		assertTrue(Screens.tap(screen.get_screen().getDrawerLayout().getChildAt(1), "Log out"));
		// Matching on the message's start keeps an earlier dialog, still the latest, from being
		// taken for the logout prompt.
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& Screens.message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("You will now be logged out"), 10000));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming only starts the logout. Whether it goes through is for the caller to check.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return prompt;
	}

	/**
	 * True while the server still holds a session row for the token.
	 */
	private boolean sessionOnServer(String token) throws Exception
	{
		try (PreparedStatement st = server.db().prepareStatement("SELECT Token FROM Session WHERE Token = ?"))
		{
			st.setString(1, token);
			try (ResultSet rs = st.executeQuery())
			{
				return rs.next();
			}
		}
	}

	@Test
	public void logoutWaitsForUnsyncedDataThenEndsTheSession() throws Exception
	{
		// the congress has terms to accept at sign-in
		try (PreparedStatement st = server.db().prepareStatement("UPDATE EV100.Event SET TnCTitle = ?, TnCMessage = ? WHERE Id = ?"))
		{
			st.setString(1, "Terms of use");
			st.setString(2, "Play fair.");
			st.setInt(3, 42);
			st.executeUpdate();
		}
		Screens.launch();
		ADDScreenActivity master = Screens.next(30000);
		Journeys.signIn(Journeys.eventLogin(master), "ada@example.org", "ada-secret");
		// With terms set on the event, sign-in shows them as a dialog, and they must be accepted
		// before the home opens.
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Play fair.".equals(Screens.message(ShadowAlertDialog.getLatestAlertDialog())), 20000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ADDScreenActivity home = Screens.next(20000);
		// The token is read while signed in so that the server's session row can be looked up
		// after logout.
		String token = Application.getUserToken(42);
		// another attendee's row: the server refuses it, so it stays unsynced
		StoreMgr.getDevStore(42).execRawSql("UPDATE Attendee SET Alias = 'Not mine', cFwdSyncRequired = 1 WHERE Id = 502", null, null);

		// The Attendee row marked above is still pending, so this first logout must be held back.
		AlertDialog prompt = logOut(home);
		// The hold shows as a new dialog. Waiting for one other than the prompt tells the two
		// apart.
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt, 20000));
		AlertDialog held = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Some data in your device is not synced to the server. Please try again later.", Screens.message(held));
		held.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A held logout leaves the server session in place.
		assertTrue(sessionOnServer(token));

		// With the flag cleared nothing is unsynced, so the second logout goes through.
		StoreMgr.getDevStore(42).execRawSql("UPDATE Attendee SET cFwdSyncRequired = 0 WHERE Id = 502", null, null);
		logOut(home);
		// The session is removed on the server asynchronously, so its absence is polled. A SQL
		// error fails the test instead of counting as absent.
		assertTrue(TestHost.waitFor(() -> {
			try { return !sessionOnServer(token); } catch (Exception e) { throw new AssertionError(e); }
		}, 20000));
		// back on the master home, out of the event
		assertTrue(TestHost.waitFor(home::isFinishing, 10000));
		// -1 means no current event.
		assertEquals(-1, Application.getCurrentEventId());

		// the terms accepted once, the next attendee's sign-in opens the congress's home
		Journeys.signIn(Journeys.eventLogin(master), "cleo@example.org", "cleo-secret");
		assertEquals(900010, Screens.layoutOf(Screens.next(20000)));
		// The stored user for event 42 is now the second attendee.
		assertEquals(503, Application.getUserId(42));
	}
}
