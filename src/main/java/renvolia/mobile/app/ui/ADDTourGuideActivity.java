package renvolia.mobile.app.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the tour-guide pages of the active layout (TourGuide rows) and records the visit (TourGuideAudit). No extras.
 */
public class ADDTourGuideActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// TODO(impl)
	}
}
