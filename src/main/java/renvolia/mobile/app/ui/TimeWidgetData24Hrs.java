package renvolia.mobile.app.ui;

import android.app.Activity;
import android.widget.Button;

/**
 * Opens a 24-hour time picker for a time button: the button's tag gets the epoch-ms as a String ("0" = unset), its text the formatted
 * value, and the composite is set dirty.
 */
public class TimeWidgetData24Hrs
{
	public TimeWidgetData24Hrs(Activity activity, Button button, ADDComposite composite)
	{
		// true selects the 24-hour picker; everything else matches TimeWidgetData12Hrs.
		DateWidgetData.showTimePicker(activity, button, composite, DateWidgetData.calendarOf(button),
				DateWidgetData.fieldType(button, composite, 13), true);
	}
}
