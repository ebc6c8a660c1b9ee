package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renvolia.mobile.TestHost;
import renvolia.mobile.framework.ConstantString;
import renvolia.stubs.server.ReplacementServer;

/** F1 push: registration when a token comes, a message in the tray. */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	ReplacementServer server;

	@Before
	public void setUp()
	{
		server = TestHost.startServer();
		ADDApp.setInit(false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ADDApp.getTheApp().setActivity(activity);
		assertTrue(TestHost.waitFor(ADDApp::isInit, 20000));
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private int registrations(String token) throws Exception
	{
		ResultSet rs = server.db().createStatement().executeQuery("SELECT COUNT(*) FROM PnRegistration WHERE Token = '" + token + "'");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void tokenIsRegisteredAndMessageIsPosted() throws Exception
	{
		ADDFCMIntentService service = Robolectric.setupService(ADDFCMIntentService.class);
		service.onNewToken("tok-1");
		assertTrue(TestHost.waitFor(() -> {
			try {
				return registrations("tok-1") == 1;
			} catch (Exception e) {
				return false;
			}
		}, 10000));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.aan.aanconf", Context.MODE_PRIVATE);
		assertTrue(TestHost.waitFor(() -> "tok-1".equals(prefs.getString(ConstantString.Misc.PUSH_NOTIF_KEY, null)), 5000));

		service.onMessageReceived(new RemoteMessage.Builder("app@fcm").setCollapseKey("23016")
				.addData("conference", "42").addData("instance", "5").addData("attendee", "7")
				.addData("title", "Keynote moved").addData("message", "Now in Hall B").addData("count", "3").build());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification("23016_5", ADDConstants.CustomR.id.CK_ancId());
		assertNotNull(n);
		assertEquals("Keynote moved", shadowOf(n).getContentTitle().toString());
		assertEquals("Now in Hall B", shadowOf(n).getContentText().toString());
		assertEquals(3, n.number);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ADDActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("23016_5_42_7", tap.getStringExtra(ConstantString.Misc.SELECTED_PN));
	}
}
