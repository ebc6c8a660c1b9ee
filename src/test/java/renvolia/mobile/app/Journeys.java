package renvolia.mobile.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import renvolia.mobile.Screens;
import renvolia.mobile.TestHost;

/** The user's ways through the app that several of these tests share. */
final class Journeys
{
	private Journeys()
	{
	}

	/** Fills the sign-in form's e-mail and password and taps its sign-in button. */
	static void signIn(Activity login, String email, String password)
	{
		List<EditText> fields = new ArrayList<EditText>();
		editTexts(login.getWindow().getDecorView(), fields);
		fields.get(0).setText(email);
		fields.get(1).setText(password);
		if (!Screens.tap(login, "Log In using AAN credentials"))
			throw new AssertionError("no sign-in button");
	}

	/** From a fresh start: the events list, the congress (event 42), its sign-in, its home. */
	static ADDScreenActivity eventHome(String email, String password)
	{
		Screens.launch();
		signIn(eventLogin(Screens.next(30000)), email, password);
		return Screens.next(20000);
	}

	/** From the master home: the events list, the congress (event 42), its sign-in screen. */
	static ADDScreenActivity eventLogin(ADDScreenActivity home)
	{
		ADDScreenActivity events = open(home, "Events");
		if (!TestHost.waitFor(() -> Screens.find(events.getWindow().getDecorView(), "Spring Medical Congress 2030") != null, 10000))
			throw new AssertionError("no congress in the events list");
		Screens.tap(events, "Spring Medical Congress 2030");
		Screens.tap(events, "Enter event");
		return Screens.next(20000);
	}

	/** Taps text and returns the screen it opens. */
	static ADDScreenActivity open(ADDScreenActivity from, String text)
	{
		if (!Screens.tap(from, text))
			throw new AssertionError("no \"" + text + "\" to tap");
		ADDScreenActivity next = Screens.next(20000);
		if (next == null)
			throw new AssertionError("\"" + text + "\" opened no screen");
		return next;
	}

	/** The next activity the app starts that matches, or null within ms; others are skipped. */
	static Intent nextStarted(Predicate<Intent> wanted, long ms)
	{
		Intent[] found = new Intent[1];
		TestHost.waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (wanted.test(i)) {
					found[0] = i;
					return true;
				}
			return false;
		}, ms);
		return found[0];
	}

	/** The next started activity of the class, created, started and resumed; null within ms. */
	static <T extends Activity> ActivityController<T> nextController(Class<T> type, long ms)
	{
		Intent intent = nextStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()), ms);
		if (intent == null)
			return null;
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		TestHost.idleFor(50);
		return controller;
	}

	private static void editTexts(View view, List<EditText> out)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof EditText)
			out.add((EditText) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				editTexts(((ViewGroup) view).getChildAt(i), out);
	}
}
