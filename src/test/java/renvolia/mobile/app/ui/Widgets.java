package renvolia.mobile.app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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

	/** The first text of a row as the list draws it. */
	static String rowTitle(ListView list, int position)
	{
		return all(list.getAdapter().getView(position, null, list), TextView.class).get(0).getText().toString();
	}
}
