/*
 * Drives an exhibitor's address through the maps dialog with a shadowed geocoder. setUp registers
 * one address with its coordinates, and tearDown empties the shared static map. Before signing in,
 * the test edits the server's exhibitor row and layout 900014, then opens the first exhibitor. It
 * opens the dialog twice through the first image button. Location must start ADDLocator with the
 * geocoded latitude and longitude. Direction, once a GPS last-known position is set, must start a
 * Google Maps URL from the device position to the address.
 */
package renvolia.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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

/** An address field's maps dialog; Location shows the place (ADDLocator), Direction the way to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class MapsTest extends ServerTest
{
	@Before
	public void setUp()
	{
		// The key must equal the address text after trimming, because the shadow looks names up
		// trimmed; any other address geocodes to an empty list.
		GeocoderStandIn.places.put("1 Harbour Road, Boston", new double[] { 42.36, -71.05 });
	}

	@After
	public void tearDown()
	{
		// places is static, so without clearing it this entry would remain for later tests that
		// use the same shadow.
		GeocoderStandIn.places.clear();
	}

	@Test
	public void locationOfAnAddressOpensTheLocator() throws Exception
	{
		// a website without its scheme, on a page with two multi-level floor-plan properties
		server.db().createStatement().executeUpdate("UPDATE EV42.Exhibitor SET Website = 'example.org/cardio' WHERE Id = 301");
		// The empty CompositeData array is swapped for one naming the two multi-level floor-plan
		// properties. This is done before the event is opened.
		replaceInLayout(900014, "\"CompositeData\":[]", "\"CompositeData\":[{\"Name\":\"MultiLevelFPProperties\",\"Value\":\"1006201,1006202\"}]");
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
		// Only the tap's success is checked for the website written without a scheme.
		assertTrue(Screens.tap(exhibitor, "example.org/cardio"));

		Screens.all(root, ImageButton.class).get(0).performClick();
		Dialog maps = ShadowDialog.getLatestDialog();
		// The dialog's buttons are found by ids from ADDConstants.CustomR, not by their text.
		maps.findViewById(ADDConstants.CustomR.id.MapsDialog.locationButton()).performClick();

		Intent locator = Screens.nextStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(ADDLocator.class.getName()), 10000);
		assertNotNull(locator);
		// A delta of 0.0 demands exact equality, so the extras must carry the registered 42.36 and
		// -71.05 unchanged.
		assertEquals(42.36, locator.getDoubleExtra("lat", 0), 0.0);
		assertEquals(-71.05, locator.getDoubleExtra("lng", 0), 0.0);
		// Building ADDLocator from the captured intent and running setup gives a live view in
		// which to look for the address text.
		ADDLocator screen = Robolectric.buildActivity(ADDLocator.class, locator).setup().get();
		assertNotNull(Screens.find(screen.getWindow().getDecorView(), "1 Harbour Road, Boston"));

		// Direction: the way from the device's position to the address
		LocationManager locations = (LocationManager) exhibitor.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(42.35);
		here.setLongitude(-71.06);
		shadowOf(locations).setLocationEnabled(true);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The provider is enabled and given a last known position of 42.35, -71.06, which must
		// come back as saddr.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Screens.all(root, ImageButton.class).get(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(ADDConstants.CustomR.id.MapsDialog.directionButton()).performClick();
		Intent way = Screens.nextStarted(i -> i.getData() != null && i.getDataString().startsWith("http://maps.google.com/"), 10000);
		// Traced: saddr is the last known position 42.35,-71.06 and daddr is the geocoded
		// 42.36,-71.05.
		assertEquals("http://maps.google.com/maps?saddr=42.35,-71.06&daddr=42.36,-71.05", way.getDataString());
	}
}
