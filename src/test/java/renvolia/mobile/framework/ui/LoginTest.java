package renvolia.mobile.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import java.sql.ResultSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.Journeys;
import renvolia.mobile.framework.Application;

/** Sign in, e-mail me my password, reset password, register, continue as guest. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest
{
	@After
	public void tearDown()
	{
		Screens.freshProcess();
	}

	/** The master home's Sign In screen. */
	private static ADDScreenActivity signInScreen()
	{
		Screens.launch();
		ADDScreenActivity home = Screens.next(30000);
		assertTrue(Screens.tap(home, "Sign In"));
		ADDScreenActivity signIn = Screens.next(20000);
		assertEquals(900003, Screens.layoutOf(signIn));
		TestHost.idleFor(200);
		return signIn;
	}

	/** The event 42 login screen (the event asks for a login before it is entered). */
	private static ADDScreenActivity eventLoginScreen()
	{
		Screens.launch();
		ADDScreenActivity login = Journeys.eventLogin(Screens.next(30000));
		TestHost.idleFor(200);
		return login;
	}

	/** An empty field is refused, a wrong password gets the server's message, the right one the terms and then the home layout. */
	@Test
	public void signInChecksTheCredentialsAndOpensTheHomeLayout() throws Exception
	{
		// The terms set on event 100 show after a successful sign-in, and they must be accepted
		// before home opens.
		server.db().createStatement().executeUpdate(
				"UPDATE EV100.Event SET TnCTitle = 'Terms of use', TnCMessage = 'Play fair.' WHERE Id = 100");
		ADDScreenActivity signIn = signInScreen();
		List<EditText> fields = Screens.all(signIn.getWindow().getDecorView(), EditText.class);

		fields.get(0).setText("ada@example.org");
		FormScreens.tap(signIn, "Log In using AAN credentials");
		FormScreens.toast("Following fields are required:\n1: Password");
		// Idling a further second and checking again shows that no later toast replaced the
		// required-field message.
		TestHost.idleFor(1000);
		assertEquals("Following fields are required:\n1: Password", ShadowToast.getTextOfLatestToast());

		fields.get(1).setText("wrong");
		// Cleared so that the wait below matches only a toast from this tap, not the earlier one.
		ShadowToast.reset();
		FormScreens.tap(signIn, "Log In using AAN credentials");
		FormScreens.toast("Sorry, unrecognized username or password.");
		// A refused sign-in stores no token for event 100.
		assertEquals("", Application.getUserToken(100));

		fields.get(1).setText("ada-secret");
		FormScreens.tap(signIn, "Log In using AAN credentials");
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Play fair.".equals(Screens.message(ShadowAlertDialog.getLatestAlertDialog())), 20000));
		// Accepting the terms is what opens the home layout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ADDScreenActivity home = Screens.next(20000);
		assertEquals(900001, Screens.layoutOf(home));
		// 501 is the attendee id that the profile tests query for this user.
		assertEquals(501, Application.getUserId(100));
	}

	/** The screen shows its alternate link; an empty address is refused; otherwise the server mails the password and its message shows. */
	@Test
	public void emailMeMyPasswordMailsIt() throws Exception
	{
		// the screen's alternate link, with an escaped space in its address
		String shown = "{\"Name\":\"ShowEmailMeMyPassword\"";
		// Inserts the link property just before ShowEmailMeMyPassword in the definition of layout
		// 900003.
		replaceInLayout(900003, shown, "{\"Name\":\"MCAlternateLink\",\"Value\":\"<a href=page/Help%20Desk.html>Help desk</a>\"}," + shown);
		ADDScreenActivity signIn = signInScreen();
		// The link shows by its text even though its address contains an escaped space.
		assertNotNull(Screens.find(signIn.getWindow().getDecorView(), "Help desk"));
		FormScreens.tap(signIn, "Email Me My Password");
		FormScreens.toast("Please provide email address");
		// Nothing is mailed while the address is missing.
		assertEquals(0, server.outbox().size());

		Screens.all(signIn.getWindow().getDecorView(), EditText.class).get(0).setText("ada@example.org");
		FormScreens.tap(signIn, "Email Me My Password");
		FormScreens.toast("Your password has been e-mailed to ada@example.org.");
		// An outbox entry holds the recipient first and the mail text third; the text carries the
		// current password.
		assertEquals("ada@example.org", server.outbox().get(0)[0]);
		assertTrue(server.outbox().get(0)[2].contains("ada-secret"));
	}

	/** Reset Password opens its form, which mails a new password; back on the login, the user enters as a guest. */
	@Test
	public void resetPasswordThenContinueAsGuest()
	{
		ADDScreenActivity login = eventLoginScreen();
		FormScreens.tap(login, "Reset Password");
		ADDScreenActivity reset = Screens.next(20000);
		assertEquals(12000834, Screens.layoutOf(reset));
		FormScreens.tap(reset, "Reset password");
		FormScreens.toast("Following fields are required:\n1: E-mail");
		Screens.all(reset.getWindow().getDecorView(), EditText.class).get(0).setText("ada@example.org");
		FormScreens.tap(reset, "Reset password");
		FormScreens.toast("A new password has been e-mailed to ada@example.org.");
		assertEquals("ada@example.org", server.outbox().get(0)[0]);

		// Back is sent as a key event to the reset screen, so the login screen is in front again
		// for the next tap.
		reset.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		FormScreens.tap(login, "Continue as guest");
		ADDScreenActivity home = Screens.next(20000);
		assertEquals(900010, Screens.layoutOf(home));
		// Entering as a guest leaves event 42 without a logged-in user.
		assertEquals(0, Application.loggedInForEvent(42));
	}

	/** Create an account opens the registration form; registering signs the new attendee in to the event. */
	@Test
	public void registerCreatesAnAccountAndEntersTheEvent() throws Exception
	{
		ADDScreenActivity login = eventLoginScreen();
		FormScreens.tap(login, "Create an account");
		ADDScreenActivity register = Screens.next(20000);
		assertEquals(12003347, Screens.layoutOf(register));
		List<EditText> fields = Screens.all(register.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText("Grace");
		fields.get(1).setText("Hopper");
		fields.get(2).setText("ben@example.org");
		fields.get(3).setText("cobol-secret");
		// The view with id 12000550 submits the registration.
		FormScreens.tap(register.findViewById(12000550));
		FormScreens.toast("This e-mail address is already registered.");

		fields.get(2).setText("grace@example.org");
		FormScreens.tap(register.findViewById(12000550));
		ADDScreenActivity home = Screens.next(20000);
		assertEquals(900010, Screens.layoutOf(home));
		try (ResultSet r = server.db().createStatement().executeQuery(
				"SELECT AttendeeId FROM Credential WHERE Email = 'grace@example.org'"))
		{
			assertTrue(r.next());
			// The device's user id for event 42 is the new attendee's id on the server.
			assertEquals(r.getInt(1), Application.getUserId(42));
		}
		// A stored token shows that the new attendee is signed in, not entered as a guest.
		assertTrue(Application.getUserToken(42).length() > 0);
	}
}
