package renvolia.mobile.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.Screens;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.serialization.DAOLayoutMenuItem;

/**
 * What the form tests do as a user: type into a screen's text fields, tap a view (the nearest
 * view up from it that takes clicks), enter the seed's event 42 signed in, and open a menu item.
 */
final class FormScreens
{
	private FormScreens()
	{
	}

	/** The shown text fields of the activity, in tree order. */
	static List<EditText> fields(Activity activity)
	{
		List<EditText> out = new ArrayList<>();
		fields(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void fields(View view, List<EditText> out)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof EditText)
			out.add((EditText)view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				fields(((ViewGroup)view).getChildAt(i), out);
	}

	/** Taps the view with this text: the view itself or the nearest parent that takes clicks. */
	static void tap(Activity activity, String text)
	{
		View view = Screens.find(activity.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, view);
		tap(view);
	}

	static void tap(View view)
	{
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View)v.getParent() : null)
		{
			if (v.hasOnClickListeners())
			{
				v.performClick();
				return;
			}
		}
		throw new AssertionError("nothing takes the tap");
	}

	/** Runs the app until the toast shows. */
	static void toast(String text)
	{
		assertTrue("no toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")",
				TestHost.waitFor(() -> ShadowToast.showedToast(text), 20000));
	}

	/** Starts the app, enters event 42 and signs in as Ada: the event's home screen. */
	static ADDScreenActivity enterEventSignedIn()
	{
		Screens.launch();
		assertNotNull(Screens.next(30000));
		Application.selectEvent(42);
		ADDScreenActivity login = Screens.next(30000);
		assertEquals(12002953, Screens.layoutOf(login));
		List<EditText> fields = fields(login);
		fields.get(0).setText("ada@example.org");
		fields.get(1).setText("ada-secret");
		tap(login, "Log In using AAN credentials");
		ADDScreenActivity home = Screens.next(30000);
		assertEquals(900010, Screens.layoutOf(home));
		return home;
	}

	/**
	 * Opens a menu item of the screen as its tap does (Menu.notifyMenu with the item's key; the
	 * event home's list rows do not take taps yet): the screen of its layout, once its forms
	 * loaded.
	 */
	static ADDScreenActivity open(ADDScreenActivity screen, String item, int layoutId)
	{
		for (Object cell : screen.get_screen().getADDContainer().getLayout().getLayoutCells())
		{
			Composite c = ((LayoutCell)cell).getComposite();
			if (!(c instanceof Menu))
				continue;
			for (Object key : ((Menu)c)._menu.Items.keySet())
				if (item.equals(((DAOLayoutMenuItem)((Menu)c)._menu.Items.get(key)).Name))
					((Menu)c).notifyMenu(key.toString());
		}
		ADDScreenActivity next = Screens.next(30000);
		assertNotNull(next);
		assertEquals(layoutId, Screens.layoutOf(next));
		Layout layout = next.get_screen().getADDContainer().getLayout();
		assertTrue(TestHost.waitFor(() -> {
			for (Object cell : layout.getLayoutCells())
				if (((LayoutCell)cell).getComposite() instanceof FormView && !((LayoutCell)cell).getComposite().IsLoadCompleted())
					return false;
			return true;
		}, 20000));
		return next;
	}
}
