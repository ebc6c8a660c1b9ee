package renvolia.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.Journeys;

/** C10: an address field's maps dialog; Location shows the place (ADDLocator). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class MapsTest extends ServerTest
{
	@Before
	public void setUp()
	{
		GeocoderStandIn.places.put("1 Harbour Road, Boston", new double[] { 42.36, -71.05 });
	}

	@After
	public void tearDown()
	{
		GeocoderStandIn.places.clear();
	}

	@Test
	public void locationOfAnAddressOpensTheLocator()
	{
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		assertTrue(Screens.tap(home, "Exhibitors"));
		ADDScreenActivity exhibitors = Screens.next(20000);
		ListView list = Screens.all(exhibitors.getWindow().getDecorView(), ListView.class).get(0);
		assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() > 0
				&& Screens.rowTitle(list, 0).equals("Cardio Devices Inc"), 10000));
		list.performItemClick(null, 0, 0);
		ADDScreenActivity exhibitor = Screens.next(20000);
		View root = exhibitor.getWindow().getDecorView();
		assertTrue(TestHost.waitFor(() -> Screens.find(root, "1 Harbour Road, Boston") != null, 10000));

		Screens.all(root, ImageButton.class).get(0).performClick();
		Dialog maps = ShadowDialog.getLatestDialog();
		maps.findViewById(ADDConstants.CustomR.id.MapsDialog.locationButton()).performClick();

		Intent locator = Screens.nextStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(ADDLocator.class.getName()), 10000);
		assertNotNull(locator);
		assertEquals(42.36, locator.getDoubleExtra("lat", 0), 0.0);
		assertEquals(-71.05, locator.getDoubleExtra("lng", 0), 0.0);
		ADDLocator screen = Robolectric.buildActivity(ADDLocator.class, locator).setup().get();
		assertNotNull(Screens.find(screen.getWindow().getDecorView(), "1 Harbour Road, Boston"));
	}
}
