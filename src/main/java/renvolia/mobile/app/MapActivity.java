package renvolia.mobile.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Map of a place or a route. Extras: LAT, LNT (double), TITLE, ACTION, SOURCE, DEST, ADD (String).
 *
 * Stand-in for a map screen: the maps host (the map view of Google Play services) can't be had
 * here, so this is a plain view with the title, the address, the coordinates and the route ends.
 */
public class MapActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Padding is in raw pixels, not dp.
		layout.setPadding(30, 30, 30, 30);

		// Lines appear in this order, and missing values leave no gap.
		addLine(layout, getIntent().getStringExtra("TITLE"));
		addLine(layout, getIntent().getStringExtra("ADD"));
		// This line always appears; a missing LAT or LNT reads as 0, so with neither passed it
		// shows "0.0, 0.0".
		addLine(layout, getIntent().getDoubleExtra("LAT", 0) + ", " + getIntent().getDoubleExtra("LNT", 0));
		addLine(layout, getIntent().getStringExtra("ACTION"));
		addLine(layout, getIntent().getStringExtra("SOURCE"));
		addLine(layout, getIntent().getStringExtra("DEST"));

		// TITLE is both the first line and the window title.
		setTitle(getIntent().getStringExtra("TITLE"));
		setContentView(layout);
	}

	/** A line of text; absent values are left out. */
	private void addLine(LinearLayout layout, String text)
	{
		if (text == null || text.length() == 0)
			return;
		TextView view = new TextView(this);
		view.setText(text);
		layout.addView(view);
	}
}
