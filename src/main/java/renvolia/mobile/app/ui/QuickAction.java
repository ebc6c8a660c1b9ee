package renvolia.mobile.app.ui;

import android.content.Context;

/**
 * A popup of ActionItems anchored to a view.
 */
public class QuickAction
{
	private Context _context;

	public QuickAction(Context context)
	{
		_context = context;
	}

	public void dismiss()
	{
		// TODO(impl)
	}
}
