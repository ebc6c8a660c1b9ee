package renvolia.mobile.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.Screens;
import renvolia.mobile.TestHost;
import renvolia.stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest
{
	@Test
	public void probe() throws Exception
	{
		ReplacementServer server = TestHost.startServer();
		try {
			ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
			ADDScreenActivity shop = Journeys.open(home, "Shop");
			TestHost.idleFor(1000);
			System.out.println("LAYOUT " + Screens.layoutOf(shop));
			System.out.println(Screens.texts(shop));
			Screens.tap(shop, "Buy");
			TestHost.idleFor(1000);
			android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("DIALOG " + (d == null ? null : Screens.message(d)));
			System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop();
		}
	}
}
