/*
 * Checks event 42's home menu. Signed in, the Messages item's CountSql is switched to MSG and
 * shows a badge of 2; My Schedule appears, Staff area does not, and Speakers opens layout 900015.
 * As a guest, Sessions shows but the items that need a sign-in are hidden.
 */
package renvolia.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.aan.aanconf.R;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.Journeys;

/** The event's home menu (a vertical menu configured by ConfMenuItem rows). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ServerTest
{
	@Test
	public void signedInMenuShowsItsItemsWithCountsAndOpensALayout() throws Exception
	{
		// the Messages item counts the "MSG" notifications (MCNotifications)
		String item = "\"ItemKey\":\"MESSAGES\",\"ItemData\":\"900043\",\"Type\":17,\"Image\":\"./static/icon.png\",\"CountSql\":";
		// The result must be 1, so the search text has to match the layout's JSON exactly,
		// including field order and the literal null.
		assertEquals(1, replaceInLayout(900010, item + "null", item + "\"MSG\""));
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		View root = home.getWindow().getDecorView();
		assertNotNull(Screens.find(root, "My Schedule"));
		assertNull(Screens.find(root, "Staff area"));
		// Ada has two unread messages
		TextView badge = (TextView) ((View) Screens.find(root, "Messages").getParent()).findViewById(R.id.TextViewNotification);
		assertEquals("2", badge.getText().toString().trim());

		assertTrue(Screens.tap(home, "Speakers"));
		ADDScreenActivity speakers = Screens.next(20000);
		assertEquals(900015, Screens.layoutOf(speakers));
	}

	@Test
	public void guestDoesNotSeeTheItemsThatNeedASignIn()
	{
		ADDScreenActivity home = Journeys.eventHome(null, null);
		View root = home.getWindow().getDecorView();
		assertNotNull(Screens.find(root, "Sessions"));
		assertNull(Screens.find(root, "My Schedule"));
		assertNull(Screens.find(root, "Live question"));
	}
}
