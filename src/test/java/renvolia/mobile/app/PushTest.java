package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.ConstantString;

/** Push: registration when a token comes; a message as a dialog in front, in the tray behind; counts per event. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest
{
	/**
	 * Server registration rows for the token. 1 means it was registered exactly once.
	 */
	private int registrations(String token)
	{
		try (PreparedStatement st = server.db().prepareStatement("SELECT COUNT(*) FROM PnRegistration WHERE Token = ?"))
		{
			st.setString(1, token);
			try (ResultSet rs = st.executeQuery())
			{
				rs.next();
				return rs.getInt(1);
			}
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * An announcement for event 42 and attendee 501. The collapse key and the instance form the
	 * notification tag, e.g. "23016_1". The count is the event's unread number.
	 */
	private static RemoteMessage announcement(String instance, String title, String count)
	{
		return new RemoteMessage.Builder("app@fcm").setCollapseKey("23016").addData("conference", "42")
				.addData("instance", instance).addData("attendee", "501").addData("title", title)
				.addData("message", "Now at 9:30").addData("count", count).build();
	}

	@Test
	public void tokenIsRegisteredAndMessagesAreShown() throws Exception
	{
		// a second active event whose id ends in the congress's
		try (Statement sql = server.db().createStatement())
		{
			// Event 142 copies event 42's row with its own id, names and last column.
			sql.execute("INSERT INTO EV100.Event SELECT 142, 'Autumn Course 2030', 'Autumn Course', HomeLayoutId, LoginLayoutId, LoginMode, Active, "
					+ "Sponsor, Splash, Logo, StartDate, EndDate, EventOver, AppDisabled, TnCTitle, TnCMessage, 2 FROM EV100.Event WHERE Id = 42");
		}
		Journeys.eventHome("ada@example.org", "ada-secret");
		ADDFCMIntentService service = Robolectric.setupService(ADDFCMIntentService.class);
		// A new token must be registered on the server and stored in preferences.
		service.onNewToken("tok-1");
		assertTrue(TestHost.waitFor(() -> registrations("tok-1") == 1, 10000));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.aan.aanconf", Context.MODE_PRIVATE);
		assertTrue(TestHost.waitFor(() -> "tok-1".equals(prefs.getString(ConstantString.Misc.PUSH_NOTIF_KEY, null)), 5000));

		// in front: a dialog whose View opens the announcement
		service.onMessageReceived(announcement("1", "Keynote moved", "3"));
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Title and message are joined by a newline.
		assertEquals("Keynote moved\nNow at 9:30", Screens.message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// View starts a screen activity, and the controller brings it to the front.
		ActivityController<ADDScreenActivity> shown = Journeys.nextController(ADDScreenActivity.class, 20000);
		assertEquals(12003292, Screens.layoutOf(shown.get()));
		assertTrue(TestHost.waitFor(() -> Screens.texts(shown.get()).contains("The keynote starts at 9:30."), 10000));

		// behind: a notification in the tray that reopens the app on the message
		shown.pause().stop();
		service.onMessageReceived(announcement("1", "Keynote moved again", "4"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are keyed by the tag and one fixed id, so each instance has its own entry.
		Notification n = shadowOf(nm).getNotification("23016_1", ADDConstants.CustomR.id.CK_ancId());
		assertNotNull(n);
		assertEquals("Keynote moved again", shadowOf(n).getContentTitle().toString());
		// The message's count becomes the notification's number: "4" gives 4.
		assertEquals(4, n.number);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ADDActivity.class.getName(), tap.getComponent().getClassName());
		// The tap target joins collapse key, instance, event and attendee with underscores.
		assertEquals("23016_1_42_501", tap.getStringExtra(ConstantString.Misc.SELECTED_PN));

		// more behind: each notification keeps its own target; the event keeps the latest count
		service.onMessageReceived(announcement("2", "Lunch at noon", "2"));
		// The same instance again: notification 2 is replaced, and instance 1's keeps its own
		// target.
		service.onMessageReceived(announcement("2", "Lunch at 12:30", "3"));
		Intent second = shadowOf(shadowOf(nm).getNotification("23016_2", ADDConstants.CustomR.id.CK_ancId()).contentIntent).getSavedIntent();
		assertEquals("23016_2_42_501", second.getStringExtra(ConstantString.Misc.SELECTED_PN));
		assertEquals("23016_1_42_501", shadowOf(n.contentIntent).getSavedIntent().getStringExtra(ConstantString.Misc.SELECTED_PN));
		// The event's count is the latest one received: 3 from the last message.
		assertEquals("3", ADDApp.getTheApp().getEventPNCount("42"));
		// PN_EVS holds space-separated "event-count" pairs. "42" must match its own pair and not
		// the one for 142.
		prefs.edit().putString(ConstantString.Misc.PN_EVS, "142-5 42-3").commit();
		assertEquals("3", ADDApp.getTheApp().getEventPNCount("42"));
		assertEquals("5", ADDApp.getTheApp().getEventPNCount("142"));

		// the tap: the launcher, the master home, then the event's announcement inbox
		Robolectric.buildActivity(ADDActivity.class, tap).setup();
		assertEquals(900001, Screens.layoutOf(Screens.next(30000)));
		ADDScreenActivity inbox = Screens.next(20000);
		assertEquals(12003291, Screens.layoutOf(inbox));
		assertTrue(TestHost.waitFor(() -> Screens.texts(inbox).contains("Keynote moved"), 10000));
	}
}
