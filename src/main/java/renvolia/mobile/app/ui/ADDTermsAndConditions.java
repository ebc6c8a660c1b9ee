/*
 * Shows the terms of the active layout's event once their text has loaded. The event id is read
 * first, a ThreadMgr runnable fetches the event attributes, and the INotify callback builds the
 * dialog from the reply. The caller learns the choice only through the ICallBack from setCallback,
 * which is read at click time, so it must be set before the user answers.
 */
package renvolia.mobile.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;

import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevTAndC;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.IRunnable;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.ThreadMgr;

/**
 * The terms-and-conditions screen; the callback gets "1" when accepted, "0" when declined.
 */
public class ADDTermsAndConditions implements IDevTAndC
{
	private ICallBack _callBack;

	public ADDTermsAndConditions()
	{
	}

	@Override
	public void setCallback(ICallBack callBack)
	{
		_callBack = callBack;
	}

	/**
	 * Shows the terms of the active layout's event (title and message of the event's attributes,
	 * local filter 12002396) with Accept and Decline. Accepting is kept for the event (config 9), so the
	 * terms are not asked again.
	 */
	@Override
	public void show()
	{
		// The id is read once, so the same event is used for the attribute lookup and for storing
		// the acceptance.
		final int eventId = Application.getTheLM().getActiveLayout().getEventId();
		ThreadMgr.Execute(false, null, new INotify() {
			public void Notify(ExecutionContext ec, Response response)
			{
				HashMap attributes = (HashMap)response.getRetObject();
				// A missing attribute map or key gives an empty title or message instead of an
				// exception.
				String title = attributes == null || attributes.get("TNCTITLE") == null ? "" : attributes.get("TNCTITLE").toString();
				String message = attributes == null || attributes.get("TNCMESSAGE") == null ? "" : attributes.get("TNCMESSAGE").toString();

				AlertDialog.Builder builder = new AlertDialog.Builder(ADDConfirmation.currentActivity());
				builder.setTitle(title);
				builder.setMessage(message);
				// The back button cannot close the dialog, so it ends only through Accept or
				// Decline.
				builder.setCancelable(false);
				builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						// The acceptance is stored before the callback runs; Decline stores
						// nothing.
						Application.getTheConfigMgr().setValue(9, "1", eventId);
						if (_callBack != null)
							_callBack.Call(null, "1");
					}
				});
				builder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						if (_callBack != null)
							_callBack.Call(null, "0");
					}
				});
				builder.create().show();
			}
		}, new IRunnable() {
			public Response Run()
			{
				return new Response(new ErrorObject(0, ""), ActionRequestLocal.getEventAttributes(eventId));
			}
		});
	}
}
