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

	private static final int CHECK_DELAY = 100;

	private OnScrollStopListener _onScrollStopListener;
	private int _initialPosition;

	// Compares the scroll position with the one seen 100 ms earlier; while it still moves, it
	// checks again.
	private final Runnable _scrollerTask = new Runnable() {
		public void run()
		{
			int newPosition = getScrollX();
			// An unchanged position after 100 ms counts as a stop: the listener runs once and
			// nothing is posted again.
			if (_initialPosition == newPosition)
			{
				if (_onScrollStopListener != null)
					_onScrollStopListener.onScrollStopped(newPosition);
			}
			else
			{
				_initialPosition = newPosition;
				// Still moving: the new position becomes the baseline for the next check.
				postDelayed(_scrollerTask, CHECK_DELAY);
			}
		}
	};

	public CustomHorizontalScrollView(Context context)
	{
		super(context);
	}

	/** Starts watching for the scroll to stop; then calls the listener with getScrollX(). */
	public void startScrollerTask()
	{
		// Each touch move restarts the watch, so one stop is reported once.
		removeCallbacks(_scrollerTask);
		_initialPosition = getScrollX();
		postDelayed(_scrollerTask, CHECK_DELAY);
	}

	public void setOnScrollStopListener(OnScrollStopListener listener)
	{
		_onScrollStopListener = listener;
	}
}
