package renvolia.mobile.app.ui;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports when scrolling has stopped.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView
{
	public interface OnScrollStopListener
	{
		void onScrollStopped(int scrollX);
	}

	private OnScrollStopListener _onScrollStopListener;

	public CustomHorizontalScrollView(Context context)
	{
		super(context);
	}

	/** Starts watching for the scroll to stop; then calls the listener with getScrollX(). */
	public void startScrollerTask()
	{
		// TODO(impl)
	}

	public void setOnScrollStopListener(OnScrollStopListener listener)
	{
		_onScrollStopListener = listener;
	}
}
