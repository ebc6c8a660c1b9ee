package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Opens a date (or date-time) picker for a date button: the button's tag gets the epoch-ms as a String ("0" = unset), its text the formatted
 * value, and the composite is set dirty.
 */
public class DateWidgetData
{
	public DateWidgetData(final Activity activity, final Button button, final ADDComposite composite)
	{
		// Type 7 is a date and a time: the time picker follows the date picker.
		final int type = fieldType(button, composite, 14);
		// A button not found among the field controls is treated as type 14.
		final Calendar cal = calendarOf(button);
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
			{
				// Only the date changes; the time of day stays from the earlier value, or from
				// now.
				cal.set(year, month, dayOfMonth);
				if (type == 7)
					showTimePicker(activity, button, composite, cal, type, DateFormat.is24HourFormat(activity));
				else
					write(button, composite, cal, type);
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/** The button's value ("0" = unset, then now). */
	static Calendar calendarOf(Button button)
	{
		Calendar cal = Calendar.getInstance();
		// The tag must be a numeric String; null or other text throws.
		long value = Long.parseLong((String) button.getTag());
		if (value != 0)
			cal.setTimeInMillis(value);
		return cal;
	}

	static void showTimePicker(Activity activity, final Button button, final ADDComposite composite, final Calendar cal,
			final int type, boolean is24HourView)
	{
		TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				// Seconds and milliseconds stay from the earlier value.
				cal.set(Calendar.MINUTE, minute);
				write(button, composite, cal, type);
			}
		}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), is24HourView);
		dialog.show();
	}

	/** Epoch ms into the tag (read by getValueFromControl), the formatted value as the text. */
	static void write(Button button, ADDComposite composite, Calendar cal, int type)
	{
		String value = Long.toString(cal.getTimeInMillis());
		button.setTag(value);
		button.setText(ADDComposite.DateTimeToString(value, type, true, composite.getComposite().GetLayout().getEventId()));
		// Dirty only once a value is chosen; cancelling a picker leaves the button and composite
		// untouched.
		composite.setDirty(true);
	}

	/** The property type of the field whose control is the button. */
	static int fieldType(Button button, ADDComposite composite, int defaultType)
	{
		for (int i = 0; i < composite._fieldData.size(); i++)
		{
			Hashtable fields = (Hashtable) composite._fieldData.elementAt(i);
			for (Enumeration e = fields.elements(); e.hasMoreElements();)
			{
				FieldData data = (FieldData) e.nextElement();
				// Matched by identity with the control; the first match across all field tables
				// wins.
				if (data.field == button)
					return data.type;
			}
		}
		return defaultType;
	}
}
