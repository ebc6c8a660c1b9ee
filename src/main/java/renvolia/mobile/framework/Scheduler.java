package renvolia.mobile.framework;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import renvolia.mobile.app.ADDApp;

/**
 * Runs a task through IDevApp.runTask after delayMs and then every periodMs, until cancelled.
 */
public class Scheduler
{
	private static final Vector _running = new Vector();
	private Timer _timer;

	public Scheduler(final ICustomRunnable task, int delayMs, int periodMs)
	{
		// A daemon timer, so a schedule that is still running does not keep the process alive.
		_timer = new Timer("Scheduler", true);
		_running.addElement(this);
		_timer.schedule(new TimerTask() {
			public void run() {
				ADDApp.getTheApp().runTask(task);
			}
		}, delayMs, periodMs);
	}

	public void cancel()
	{
		_timer.cancel();
		_running.removeElement(this);
	}

	/** Cancels every scheduler still running. */
	static void cancelAll()
	{
		// Copied first, because cancel removes each scheduler from _running while the loop runs.
		Object[] all = _running.toArray();
		for (int i = 0; i < all.length; i++)
			((Scheduler)all[i]).cancel();
	}
}
