package renvolia.mobile.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.Screens;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.Journeys;

/**
 * What the form tests do as a user: tap a view (the nearest view up from it that takes clicks),
 * wait for a toast, and open a menu item.
 */
final class FormScreens
{
	private FormScreens()
	{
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
		// Walks up the parents until one has a click listener; the walk stops at the root, whose
		// parent is not a View.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View)v.getParent() : null)
		{
			if (v.hasOnClickListeners())
			{
				v.performClick();
				return;
			}
		}
		// Fails the test instead of ignoring a tap that no view would receive.
		throw new AssertionError("nothing takes the tap");
	}

	/** Runs the app until the toast shows. */
	static void toast(String text)
	{
		// The failure message names the latest toast, so a wrong text can be told apart from no
		// toast at all.
		assertTrue("no toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")",
				TestHost.waitFor(() -> ShadowToast.showedToast(text), 20000));
	}

	/** Taps a menu item of the screen: the screen of its layout, once its forms loaded. */
	static ADDScreenActivity open(ADDScreenActivity screen, String item, int layoutId)
	{
		ADDScreenActivity next = Journeys.open(screen, item);
		assertEquals(layoutId, Screens.layoutOf(next));
		Layout layout = next.get_screen().getADDContainer().getLayout();
		// Returns only once every form cell has finished loading; cells of other types are not
		// waited for.
		assertTrue(TestHost.waitFor(() -> {
			for (Object cell : layout.getLayoutCells())
				if (((LayoutCell)cell).getComposite() instanceof FormView && !((LayoutCell)cell).getComposite().IsLoadCompleted())
					return false;
			return true;
		}, 20000));
		return next;
	}
}
