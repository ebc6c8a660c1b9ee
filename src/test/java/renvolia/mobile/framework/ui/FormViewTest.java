/*
 * Drives form screens as a user would, through the profile and to-do menu items of ada's event
 * home, then checks what the screen, the device store and the server database hold. The profile
 * test reads each field type, has Save refused for an empty mandatory field, then by the server
 * for a duplicate e-mail, then accepted, and has Cancel reload the device's record. The to-do test
 * adds a record, deletes it after confirming the alert, and checks that New clears the form. Each
 * test ends by resetting the screens.
 */
package renvolia.mobile.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.sql.ResultSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.Journeys;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/** A form shows its record by field type, saves, refuses empty mandatory fields, shows server field errors; New, Cancel, Delete. */
@RunWith(RobolectricTestRunner.class)
public class FormViewTest extends ServerTest
{
	@After
	public void tearDown()
	{
		// Resets the screens after each test so the next test's journey starts fresh.
		Screens.freshProcess();
	}

	private String serverValue(String sql) throws Exception
	{
		// First column of the first row from the server's database, or null when the query yields
		// no row.
		try (ResultSet r = server.db().createStatement().executeQuery(sql))
		{
			return r.next() ? r.getString(1) : null;
		}
	}

	/** The profile: its record by type; Save refuses an empty mandatory field, shows the server's field error, saves; Cancel reloads. */
	@Test
	public void profileFormShowsItsRecordAndSavesIt() throws Exception
	{
		// The profile opens as layout 12000755, and open waits for all its forms to load before
		// the fields are read.
		ADDScreenActivity profile = FormScreens.open(Journeys.eventHome("ada@example.org", "ada-secret"), "My Profile", 12000755);

		// read-only number, text, e-mail, phone, URL, address, check box, image
		assertNotNull(Screens.find(profile.getWindow().getDecorView(), "501 "));
		// The checks below go by the order of the EditTexts: first name, last name, e-mail, then
		// at index 5 the phone and at 6 the URL.
		List<EditText> fields = Screens.all(profile.getWindow().getDecorView(), EditText.class);
		assertEquals("Ada", fields.get(0).getText().toString());
		assertEquals("Lovelace", fields.get(1).getText().toString());
		assertEquals("ada@example.org", fields.get(2).getText().toString());
		assertEquals("+44 20 7946 0001", fields.get(5).getText().toString());
		assertEquals("https://example.org/ada", fields.get(6).getText().toString());
		assertNotNull(Screens.find(profile.getWindow().getDecorView(), "12 Market Street, London"));
		CheckBox calendar = (CheckBox)Screens.find(profile.getWindow().getDecorView(), "Sync my schedule to the calendar");
		assertFalse(calendar.isChecked());
		View photoLabel = Screens.find(profile.getWindow().getDecorView(), "Photo:");
		ViewGroup form = (ViewGroup)photoLabel.getParent();
		// The photo is the first child of the RelativeLayout right after the "Photo:" label.
		ImageView photo = (ImageView)((RelativeLayout)form.getChildAt(form.indexOfChild(photoLabel) + 1)).getChildAt(0);
		// The image loads in the background, so the test waits for a drawable.
		assertTrue(TestHost.waitFor(() -> photo.getDrawable() != null, 10000));

		// an empty mandatory field is refused before anything is sent
		fields.get(0).setText("");
		// The view with id -2 saves the form: its taps lead to the required-field, invalid-field
		// and "Saved." toasts below.
		FormScreens.tap(profile.findViewById(-2));
		FormScreens.toast("Following fields are required:\n1: First name");

		// the server refuses an e-mail address another attendee has
		fields.get(0).setText("Augusta");
		fields.get(2).setText("ben@example.org");
		FormScreens.tap(profile.findViewById(-2));
		FormScreens.toast("Following Field(s) are invalid.\n1: E-mail: Unique field.");
		// The refused save changed nothing on the server: the first name there is still Ada.
		assertEquals("Ada", serverValue("SELECT FirstName FROM EV42.Attendee WHERE Id = 501"));

		fields.get(2).setText("ada@example.org");
		// With ada's own e-mail back, the save goes through and the server gets the new first name
		// and keeps the address.
		FormScreens.tap(profile.findViewById(-2));
		FormScreens.toast("Saved.");
		assertEquals("Augusta", serverValue("SELECT FirstName FROM EV42.Attendee WHERE Id = 501"));
		assertEquals("12 Market Street, London", serverValue("SELECT Address FROM EV42.Attendee WHERE Id = 501"));

		// Cancel shows the record as the device has it again
		fields.get(1).setText("Byron");
		FormScreens.tap(profile, "Cancel");
		// Cancel restores the last name to "Lovelace", the value from before the edit.
		assertTrue(TestHost.waitFor(() -> "Lovelace".equals(fields.get(1).getText().toString()), 10000));
	}

	private static String todo(String title)
	{
		// IFNULL turns a null cIsDeleted into 0, so "0" means kept and "1" deleted; null means
		// there is no such row.
		DAOInstanceData rows = StoreMgr.getDevStore(42).getRowsForRawSQL(
				"SELECT IFNULL(cIsDeleted, 0) FROM MySchedule WHERE cObjectType = 10058 AND cTitle = ?", new String[] { title });
		return rows.RecordList.size() == 0 ? null : ((DAOPropertyData)((DAOInstanceData)rows.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
	}

	/** The to-do form: a new record is saved, then deleted after the user confirms; New clears the form. */
	@Test
	public void todoFormSavesAndDeletesARecord()
	{
		ADDScreenActivity todo = FormScreens.open(Journeys.eventHome("ada@example.org", "ada-secret"), "My To-Do", 900040);
		List<EditText> fields = Screens.all(todo.getWindow().getDecorView(), EditText.class);
		assertEquals("", fields.get(0).getText().toString());

		fields.get(0).setText("Buy stamps");
		FormScreens.tap(todo.findViewById(-2));
		FormScreens.toast("Item added to your To-Do List.");
		assertEquals("0", todo("Buy stamps"));

		// Id -4 deletes, but only after the user confirms the alert.
		FormScreens.tap(todo.findViewById(-4));
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to Delete ?", Screens.message(ask));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FormScreens.toast("Item removed from your To-Do List.");
		// Delete keeps the row and marks it deleted ("1"), and clears the form.
		assertEquals("1", todo("Buy stamps"));
		assertEquals("", fields.get(0).getText().toString());

		fields.get(0).setText("Call the office");
		// New clears text typed into the form, even when it was never saved.
		FormScreens.tap(todo, "New");
		assertEquals("", fields.get(0).getText().toString());
	}
}
