/*
 * Signs in, opens the event home and checks that its banner WebView shows the event's two ads one
 * after the other, each as a link to its page around an inline PNG. Each refreshAds call moves the
 * banner to the next ad; the test does not depend on which ad shows first.
 */
package renvolia.mobile.framework.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.Journeys;
import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.framework.Application;

/** The event home's banner shows the event's ads in turn, each a link to its page. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest extends ServerTest
{
	private static final String CARDIO = "https://example.org/cardio";
	private static final String NEURO = "https://example.org/neuro";

	@After
	public void tearDown()
	{
		// Resets the screens after each test so the next one starts without this test's activity.
		Screens.freshProcess();
	}

	private static boolean shows(WebView banner, String url)
	{
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(banner).getLastLoadDataWithBaseURL();
		// Matches on the start of the last HTML loaded into the banner: a link to the url wrapping
		// a base64 PNG image.
		return data != null && data.data.startsWith("<a href=\"" + url + "\"><img src=\"data:image/png;base64,");
	}

	@Test
	public void bannerRotatesTheEventsAds()
	{
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		ADDContainer container = home.get_screen().getADDContainer();
		WebView banner = Screens.all(home.getWindow().getDecorView(), WebView.class).get(0);
		// The banner can only rotate once both ads are known to the ad manager of event 42.
		assertTrue(TestHost.waitFor(() -> Application.getTheAM(42).hasAds() == 2, 10000));

		// the banner shows one of the ads (at the latest after a tick of the screen's ad timer)
		if (!TestHost.waitFor(() -> shows(banner, CARDIO) || shows(banner, NEURO), 5000))
			container.refreshAds();
		assertTrue(TestHost.waitFor(() -> shows(banner, CARDIO) || shows(banner, NEURO), 10000));
		// first holds one of the two constants, so comparing with == picks the other ad correctly.
		String first = shows(banner, CARDIO) ? CARDIO : NEURO;
		String second = first == CARDIO ? NEURO : CARDIO;

		// each tick shows the next ad
		container.refreshAds();
		assertTrue(TestHost.waitFor(() -> shows(banner, second), 10000));
		// With two ads, the next tick comes back to the first one.
		container.refreshAds();
		assertTrue(TestHost.waitFor(() -> shows(banner, first), 10000));
	}
}
