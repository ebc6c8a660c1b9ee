package renvolia.mobile.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import java.sql.ResultSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.Journeys;

/** The change-password form checks the new password, shows the server's error, changes it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordViewTest extends ServerTest
{
	@After
	public void tearDown()
	{
		Screens.freshProcess();
	}

	private void change(ADDScreenActivity screen, String old, String newPassword, String retype, String message)
	{
		List<EditText> fields = Screens.all(screen.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(old);
		fields.get(1).setText(newPassword);
		fields.get(2).setText(retype);
		// Cleared so that each call waits for its own message, not one from an earlier call.
		ShadowToast.reset();
		FormScreens.tap(screen.findViewById(-2));
		FormScreens.toast(message);
	}

	@Test
	public void changePasswordChecksAndChangesIt() throws Exception
	{
		ADDScreenActivity profile = FormScreens.open(Journeys.eventHome("ada@example.org", "ada-secret"), "My Profile", 12000755);
		FormScreens.tap(profile, "Change Password");
		ADDScreenActivity screen = Screens.next(20000);
		assertEquals(12000835, Screens.layoutOf(screen));
		// The form shows the signed-in user's e-mail address.
		assertNotNull(Screens.find(screen.getWindow().getDecorView(), "ada@example.org"));
		assertEquals(3, Screens.all(screen.getWindow().getDecorView(), EditText.class).size());

		// Each refused change leaves ada-secret in place, so the next call can still give it as
		// the old password.
		change(screen, "ada-secret", "ada-secret", "ada-secret", "New password should be different from old password.");
		change(screen, "ada-secret", "ada-new", "ada-other", "Passwords do not match.");
		change(screen, "not-hers", "ada-new", "ada-new", "The old password is not correct.");
		change(screen, "ada-secret", "ada-new", "ada-new", "Password changed successfully.");
		// The server holds the new password exactly as typed.
		try (ResultSet r = server.db().createStatement().executeQuery("SELECT Password FROM Credential WHERE AttendeeId = 501"))
		{
			r.next();
			assertEquals("ada-new", r.getString(1));
		}
	}
}
