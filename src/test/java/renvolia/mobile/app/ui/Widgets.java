package renvolia.mobile.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import renvolia.mobile.TestHost;

/** Shown views of a screen by type, and the texts of a list row. */
final class Widgets
{
	private Widgets()
	{
	}

	static <T extends View> List<T> all(View view, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		collect(view, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	/** The next activity started for the class (others are skipped), not created; null after ms. */
	static Intent started(Class activityClass, long ms)
	{
		Intent[] found = new Intent[1];
		TestHost.waitFor(() -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			{
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName()))
				{
					found[0] = intent;
					return true;
				}
			}
			return false;
		}, ms);
		return found[0];
	}

	/** The first text of a row as the list draws it. */
	static String rowTitle(ListView list, int position)
	{
		return all(list.getAdapter().getView(position, null, list), TextView.class).get(0).getText().toString();
	}
}
