package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import renvolia.mobile.Screens;
import renvolia.mobile.TestHost;

/** The user's ways through the app that several tests share. */
public final class Journeys
{
	/**
	 * No instances; the journeys are static helpers only.
	 */
	private Journeys()
	{
	}

	/** Fills the sign-in form's e-mail and password and taps its sign-in button. */
	static void signIn(Activity login, String email, String password)
	{
		View root = login.getWindow().getDecorView();
		// The sign-in fields can appear after the screen does, so this waits until at least two
		// edit fields exist. Fewer within ten seconds fails the journey.
		if (!TestHost.waitFor(() -> Screens.all(root, EditText.class).size() >= 2, 10000))
			throw new AssertionError("no sign-in fields");
		// The fields are read again after the wait. The first takes the e-mail and the second the
		// password, so this relies on their order in the layout.
		List<EditText> fields = Screens.all(root, EditText.class);
		fields.get(0).setText(email);
		fields.get(1).setText(password);
		if (!Screens.tap(login, "Log In using AAN credentials"))
			throw new AssertionError("no sign-in button");
	}

	/**
	 * From a fresh start: the events list, the congress (event 42), its sign-in, its home; signed in,
	 * or with a null email as a guest ("Continue as guest").
	 */
	public static ADDScreenActivity eventHome(String email, String password)
	{
		Screens.launch();
		// The first screen after a fresh launch gets 30 seconds, longer than the 20 allowed for
		// later screens.
		ADDScreenActivity login = eventLogin(Screens.next(30000));
		// A null email enters as a guest, and the password is then not used.
		if (email == null)
			assertTrue(Screens.tap(login, "Continue as guest"));
		else
			signIn(login, email, password);
		ADDScreenActivity home = Screens.next(20000);
		// Signed in or as a guest, the journey must land on this same home layout.
		assertEquals(900010, Screens.layoutOf(home));
		return home;
	}

	/** From the master home: the events list, the congress (event 42), its sign-in screen. */
	public static ADDScreenActivity eventLogin(ADDScreenActivity home)
	{
		ADDScreenActivity events = open(home, "Events");
		// The events list fills after the screen opens, so the congress row is awaited before it
		// is tapped.
		if (!TestHost.waitFor(() -> Screens.find(events.getWindow().getDecorView(), "Spring Medical Congress 2030") != null, 10000))
			throw new AssertionError("no congress in the events list");
		assertTrue(Screens.tap(events, "Spring Medical Congress 2030"));
		ADDScreenActivity login = open(events, "Enter event");
		assertEquals(12002953, Screens.layoutOf(login));
		return login;
	}

	/** Taps text and returns the screen it opens. */
	public static ADDScreenActivity open(ADDScreenActivity from, String text)
	{
		if (!Screens.tap(from, text))
			throw new AssertionError("no \"" + text + "\" to tap");
		ADDScreenActivity next = Screens.next(20000);
		if (next == null)
			throw new AssertionError("\"" + text + "\" opened no screen");
		return next;
	}

	/** The next started activity of the class, created, started and resumed; null within ms. */
	static <T extends Activity> ActivityController<T> nextController(Class<T> type, long ms)
	{
		// Only an intent with an explicit component naming exactly this class matches. Intents
		// without a component are never taken.
		Intent intent = Screens.nextStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()), ms);
		if (intent == null)
			return null;
		// setup() drives the activity through create, start and resume.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		// A short idle lets work posted during setup run before the caller inspects the screen.
		TestHost.idleFor(50);
		return controller;
	}
}
