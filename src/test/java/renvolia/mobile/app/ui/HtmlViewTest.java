package renvolia.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.ConfigStrings;

/** C4: an HTML view shows its page, named relative to the base URL. */
@RunWith(RobolectricTestRunner.class)
public class HtmlViewTest extends ServerTest
{
	@Test
	public void pageIsLoadedFromTheBaseUrl()
	{
		Screens.launch();
		ADDScreenActivity home = Screens.next(30000);
		assertTrue(Screens.tap(home, "About"));
		ADDScreenActivity about = Screens.next(20000);
		assertEquals(900004, Screens.layoutOf(about));

		WebView page = Widgets.all(about.getWindow().getDecorView(), WebView.class).get(0);
		assertTrue(TestHost.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 10000));
		assertEquals(ConfigStrings.STR_URL + "/static/about.html", shadowOf(page).getLastLoadedUrl());
	}
}
