package renvolia.mobile.app.ui;

import android.app.Activity;
import android.widget.Button;

/**
 * Opens a date (or date-time) picker for a date button: the button's tag gets the epoch-ms as a String ("0" = unset), its text the formatted
 * value, and the composite is set dirty.
 */
public class DateWidgetData
{
	public DateWidgetData(Activity activity, Button button, ADDComposite composite)
	{
		// TODO(impl)
	}
}
