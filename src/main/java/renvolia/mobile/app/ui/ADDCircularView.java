package renvolia.mobile.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A circular/rounded menu tile (used from the grid menu cell layout).
 */
public class ADDCircularView extends ViewGroup
{
	private int _pos = -1;
	private int _paintColor;

	public ADDCircularView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setPos(int pos)
	{
		_pos = pos;
	}

	public void setPaintColor(int color)
	{
		_paintColor = color;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// TODO(impl)
	}
}
