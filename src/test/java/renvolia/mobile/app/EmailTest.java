/*
 * Signs in, types an address into the Documents screen's first field and taps both e-mail buttons,
 * then reads the server's outbox. Indexes 0, 1 and 2 of each entry are checked as address, subject
 * and body.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.StoreMgr;

/** The tote bag and the My Meeting items are e-mailed by the server. */
@RunWith(RobolectricTestRunner.class)
public class EmailTest extends ServerTest
{
	@Test
	public void toteBagAndMeetingItemsAreMailed()
	{
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		ADDScreenActivity documents = Journeys.open(home, "Documents");
		Screens.firstEditText(documents).setText("ada.home@example.org");

		assertTrue(Screens.tap(documents, "E-mail my tote bag"));
		// The outbox size is the only sign the request finished, so the test polls it.
		assertTrue(TestHost.waitFor(() -> server.outbox().size() == 1, 10000));
		String[] mail = server.outbox().get(0);
		assertEquals("ada.home@example.org", mail[0]);
		// The body is passed as the assertion message, so a failure shows what was sent.
		assertTrue(mail[2], mail[2].contains("Congress guide") && mail[2].contains("Keynote slides"));

		assertTrue(Screens.tap(documents, "E-mail all from My Meeting"));
		assertTrue(TestHost.waitFor(() -> server.outbox().size() == 2, 10000));
		List<String[]> outbox = server.outbox();
		assertEquals("My Meeting items", outbox.get(1)[1]);

		// an empty tote bag is not sent
		StoreMgr.getDevStore(42).execRawSql("UPDATE ToteBag SET cIsDeleted = 1", null, null);
		assertTrue(Screens.tap(documents, "E-mail my tote bag"));
		assertEquals("No Documents found in your tote bag.", ShadowToast.getTextOfLatestToast());
		// The toast is there at once, but idling 500 ms lets any request that went out reach the
		// outbox, so a count still at 2 means nothing was sent.
		TestHost.idleFor(500);
		assertEquals(2, server.outbox().size());
	}
}
