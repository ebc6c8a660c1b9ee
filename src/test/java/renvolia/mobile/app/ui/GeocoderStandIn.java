package renvolia.mobile.app.ui;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the platform's geocoding service, which can't be had here: a test names the places
 * it knows, and getFromLocationName answers them (nothing for any other name).
 */
@Implements(Geocoder.class)
public class GeocoderStandIn
{
	/**
	 * Static, so a test's entries outlive it unless cleared; keys are stored exactly as put.
	 */
	static final Map<String, double[]> places = new HashMap<String, double[]>();

	@Implementation
	protected static boolean isPresent()
	{
		// Reports a geocoder as present, so the app goes on to call getFromLocationName.
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults)
	{
		List<Address> found = new ArrayList<Address>();
		// Only leading and trailing spaces are forgiven; case and inner spacing must match the
		// key.
		double[] place = places.get(locationName.trim());
		if (place != null)
		{
			Address address = new Address(Locale.getDefault());
			address.setLatitude(place[0]);
			address.setLongitude(place[1]);
			found.add(address);
		}
		// For an unknown name this is an empty list, never null. maxResults is ignored, and at
		// most one address is returned.
		return found;
	}
}
