package renvolia.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.Journeys;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConfigStrings;

/**
 * An HTML view shows its page, named relative to the base URL; a booth tapped on a hall's
 * floor plan shows its details.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlViewTest extends ServerTest
{
	/**
	 * Sends a back key press to the screen, as the hardware key would.
	 */
	private static void back(ADDScreenActivity screen)
	{
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void pageIsLoadedFromTheBaseUrl()
	{
		// Null credentials: the event home is reached without signing in.
		ADDScreenActivity home = Journeys.eventHome(null, null);
		assertTrue(Screens.tap(home, "About"));
		ADDScreenActivity about = Screens.next(20000);
		assertEquals(900004, Screens.layoutOf(about));

		WebView page = Screens.all(about.getWindow().getDecorView(), WebView.class).get(0);
		// The page loads after the screen is shown, so the URL is polled.
		assertTrue(TestHost.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 10000));
		assertEquals(ConfigStrings.STR_URL + "/static/about.html", shadowOf(page).getLastLoadedUrl());

		back(about);
		ADDScreenActivity halls = Journeys.open(home, "Floor plan");
		assertTrue(TestHost.waitFor(() -> Screens.find(halls.getWindow().getDecorView(), "Hall B") != null, 10000));
		// the first visit downloads the hall's map; it shows on the next one
		ADDScreenActivity first = Journeys.open(halls, "Hall B");
		String map = ConfigStrings.STR_URL + "/static/floorplan.svg";
		// Waits for the download manager to report status 2 for the map's URL before leaving.
		assertTrue(TestHost.waitFor(() -> Application.getTheDM().getDownloadStatus(map) == 2, 10000));
		back(first);
		ADDScreenActivity plan = Journeys.open(halls, "Hall B");
		assertEquals(900031, Screens.layoutOf(plan));
		WebView svg = Screens.all(plan.getWindow().getDecorView(), WebView.class).get(0);
		// The plan is given to the WebView as data with a base URL, not loaded from a URL.
		assertTrue(TestHost.waitFor(() -> shadowOf(svg).getLastLoadDataWithBaseURL() != null, 10000));
		// the page reads the downloaded map and nothing of any other origin
		assertFalse(svg.getSettings().getAllowUniversalAccessFromFileURLs());
		// snap.html's tap on booth B17
		shadowOf(svg).getWebViewClient().shouldOverrideUrlLoading(svg, "showdetails:B17");
		String shown = shadowOf(svg).getLastLoadedUrl();
		// The reply is a javascript: URL calling showObjDetails with the booth name in bold, then
		// its address.
		assertTrue(shown, shown.startsWith("javascript:showObjDetails('<B>B17</B><BR/>1 Harbour Road, Boston<BR/>"));
	}
}
