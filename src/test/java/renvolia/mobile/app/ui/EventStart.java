package renvolia.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.List;

import renvolia.mobile.Screens;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDScreenActivity;

/**
 * The way into the seed's event (42, which asks for a sign-in first) as a user goes: start the
 * app, open Events on the master home, pick the event, enter it, then sign in or go on as a guest.
 */
public final class EventStart
{
	private EventStart()
	{
	}

	/** The event's Sign In screen. */
	static ADDScreenActivity signInScreen()
	{
		Screens.launch();
		ADDScreenActivity home = Screens.next(30000);
		assertTrue(Screens.tap(home, "Events"));
		ADDScreenActivity events = Screens.next(20000);
		assertTrue(TestHost.waitFor(() -> Screens.find(events.getWindow().getDecorView(), "Spring Medical Congress 2030") != null, 10000));
		assertTrue(Screens.tap(events, "Spring Medical Congress 2030"));
		assertTrue(Screens.tap(events, "Enter event"));
		ADDScreenActivity signIn = Screens.next(20000);
		assertEquals(12002953, Screens.layoutOf(signIn));
		return signIn;
	}

	/** Signed in: the event's home screen. */
	static ADDScreenActivity signedIn(String email, String password)
	{
		ADDScreenActivity signIn = signInScreen();
		List<EditText> fields = Widgets.all(signIn.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(email);
		fields.get(1).setText(password);
		signIn.getWindow().getDecorView().findViewById(-5).performClick();
		ADDScreenActivity home = Screens.next(20000);
		assertEquals(900010, Screens.layoutOf(home));
		return home;
	}

	/** Not signed in ("Continue as guest"): the event's home screen. */
	public static ADDScreenActivity asGuest()
	{
		ADDScreenActivity signIn = signInScreen();
		assertTrue(Screens.tap(signIn, "Continue as guest"));
		ADDScreenActivity home = Screens.next(20000);
		assertEquals(900010, Screens.layoutOf(home));
		return home;
	}
}
