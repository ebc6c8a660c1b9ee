package renvolia.mobile.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one address. Extras: lat, lng (Double), addr (String).
 *
 * Stand-in for a map screen: the maps host (the map view of Google Play services) can't be had
 * here, so this is a plain view with the address and its coordinates.
 */
public class ADDLocator extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Missing coordinates default to 0, so they show as "0.0, 0.0".
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);
		String addr = getIntent().getStringExtra("addr");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 30, 30, 30);

		TextView address = new TextView(this);
		address.setText(addr);
		layout.addView(address);

		TextView position = new TextView(this);
		// Java's double formatting, e.g. 48.5 and 2.25 show as "48.5, 2.25".
		position.setText(lat + ", " + lng);
		layout.addView(position);

		setTitle(addr);
		setContentView(layout);
	}
}
