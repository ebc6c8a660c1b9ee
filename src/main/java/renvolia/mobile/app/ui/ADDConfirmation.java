package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.composite.IDevConfirmation;

/**
 * Device dialogs and transient messages. Types: 4 Continue/Cancel (discard changes), 6 OK,
 * 7 Continue/Cancel (log out), 8 Yes/No. The callback gets Integer 0 for the first button and 1
 * for the second.
 */
public class ADDConfirmation implements IDevConfirmation
{
	public ADDConfirmation()
	{
	}

	/** owner is an IDevComposite or an IDevContainer. */
	@Override
	public void show(String msg, int type, ICallBack callBack, Object owner)
	{
		showDialog(msg, type, callBack);
	}

	/** callBack may be null. The dialog is shown on the current screen activity. */
	@Override
	public void showDialog(final String msg, final int type, final ICallBack callBack)
	{
		// The dialog must be built on the main thread; there the Runnable runs at once.
		runOnUiThread(new Runnable() {
			public void run()
			{
				String first = ConstantString.ConfirmationString.OK;
				String second = null;
				// Type 6 and any unlisted type get a single OK button.
				if (type == 4 || type == 7)
				{
					first = ConstantString.ConfirmationString.CONTINUE;
					second = ConstantString.ConfirmationString.CANCEL;
				}
				else if (type == 8)
				{
					first = ConstantString.ConfirmationString.YES;
					second = ConstantString.ConfirmationString.NO;
				}
				showAlert(msg, first, second, callBack);
			}
		});
	}

	/** A transient message (a Toast). */
	@Override
	public void showStatus(String msg)
	{
		showToast(msg);
	}

	/** A transient message that works before the framework is initialised and from receivers. */
	public static void showToast(final String msg)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				// The application context lets the toast appear without any activity.
				Toast.makeText(ADDApp.getTheApp(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** An OK alert; callBack gets Integer 0. */
	public static void showStatusAlert(final String msg, final ICallBack callBack)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				showAlert(msg, ConstantString.ConfirmationString.OK, null, callBack);
			}
		});
	}

	/** The activity dialogs go to: the current screen, else the app's activity. */
	static Activity currentActivity()
	{
		if (ADDScreenActivity._currentActivity != null)
			return ADDScreenActivity._currentActivity;
		// Used only when no screen activity is current.
		return ADDApp.getTheApp().getActivity();
	}

	private static void showAlert(String msg, String first, String second, final ICallBack callBack)
	{
		Activity activity = currentActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		// Not cancelable, so back or an outside touch never closes the dialog without a button
		// press and the callback always receives 0 or 1.
		builder.setCancelable(false);
		builder.setPositiveButton(first, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				if (callBack != null)
					callBack.Call(null, Integer.valueOf(0));
			}
		});
		if (second != null)
		{
			builder.setNegativeButton(second, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					if (callBack != null)
						callBack.Call(null, Integer.valueOf(1));
				}
			});
		}
		AlertDialog dialog = builder.create();
		// Only a screen activity is handed the dialog through setCurrentDialog.
		if (activity instanceof ADDScreenActivity)
			((ADDScreenActivity)activity).setCurrentDialog(dialog);
		dialog.show();
	}

	static void runOnUiThread(Runnable r)
	{
		// On the main thread r runs before the caller returns; from other threads it is queued.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}
}
