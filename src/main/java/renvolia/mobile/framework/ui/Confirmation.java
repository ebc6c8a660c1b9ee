/*
 * Each method only queues a Runnable through Enqueue; the device confirmation object is looked up
 * when that Runnable runs.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.composite.IDevComposite;

/**
 * Static entry to the device dialogs, run on the UI thread.
 */
public class Confirmation
{
	public static void showStatus(final String msg)
	{
		Application.getTheApp().Enqueue(new Runnable() {
			public void run() {
				Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(msg);
			}
		});
	}

	/**
	 * The parameters are final so the queued Runnable can capture them; the user's answer reaches
	 * callBack, where ActionConfirmationCallBack treats 0 as yes.
	 */
	public static void show(final String msg, final int type, final ICallBack callBack, final IDevComposite owner)
	{
		Application.getTheApp().Enqueue(new Runnable() {
			public void run() {
				Application.getTheApp().GetDeviceFactory().GetConfirmation().show(msg, type, callBack, owner);
			}
		});
	}
}
