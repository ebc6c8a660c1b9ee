package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Vector;

import renvolia.mobile.framework.ActionItem;

/**
 * A popup of ActionItems anchored to a view. Each item view carries its action id as id and tag,
 * as the top action icons do, so ADDComposite's ButtonClickHandler (which dismisses the popup
 * first) can run it.
 */
public class QuickAction
{
	private Context _context;
	private Vector _items = new Vector();
	private View.OnClickListener _listener;
	private PopupWindow _window;

	public QuickAction(Context context)
	{
		_context = context;
	}

	public void addActionItem(ActionItem item)
	{
		_items.addElement(item);
	}

	public void setOnActionItemClickListener(View.OnClickListener listener)
	{
		_listener = listener;
	}

	/** Shows the items in a vertical popup below the anchor. */
	public void show(View anchor)
	{
		// The list is rebuilt from the items on every show, so items added after one show appear
		// the next time.
		LinearLayout list = new LinearLayout(_context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < _items.size(); i++)
		{
			ActionItem item = (ActionItem) _items.elementAt(i);
			TextView view = new TextView(_context);
			view.setText(item.getTitle());
			view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setPadding(30, 20, 30, 20);
			// Id and tag both carry the action id, so the click listener may read either one.
			view.setId(item.getActionId());
			view.setTag(item.getActionId());
			view.setOnClickListener(_listener);
			list.addView(view);
		}
		// Focusable, so the popup takes touches and the back key. Each show replaces _window, so
		// dismiss only closes the latest popup.
		_window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background lets a touch outside close the popup
		_window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		_window.setOutsideTouchable(true);
		_window.showAsDropDown(anchor);
	}

	public void dismiss()
	{
		// Does nothing when no popup was shown or it is already closed; either way the reference
		// is cleared.
		if (_window != null && _window.isShowing())
			_window.dismiss();
		_window = null;
	}
}
