package renvolia.mobile.app;

import java.util.TimerTask;

import renvolia.mobile.app.ui.ADDContainer;

/**
 * Periodic ad refresh of a screen (scheduled in ADDScreenActivity.onResume).
 */
public class MyTimerTask extends TimerTask
{
	private ADDContainer _container;

	public MyTimerTask(ADDContainer container)
	{
		_container = container;
	}

	@Override
	public void run()
	{
		// Runs on the Timer's thread; refreshAds only queues the work.
		_container.refreshAds();
	}
}
