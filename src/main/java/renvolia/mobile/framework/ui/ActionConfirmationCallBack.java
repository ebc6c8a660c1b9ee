/*
 * Holds a composite action while a confirmation dialog is open, then replays it with the parameter
 * saved here.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ICallBack;

/**
 * Runs a composite's action once the user confirms it (answer 0).
 */
public class ActionConfirmationCallBack implements ICallBack
{
	private Composite _composite;
	private int _actionId;
	private Object _param;
	private int _dialogType;

	public ActionConfirmationCallBack(Composite composite, int actionId, Object param, int dialogType)
	{
		_composite = composite;
		_actionId = actionId;
		_param = param;
		_dialogType = dialogType;
	}

	public void Call(CallContext context, Object result)
	{
		// FormView's delete passes the record as param, so the replayed -4 arrives non-null and
		// goes on to the action instead of asking again.
		if (result instanceof Integer && ((Integer)result).intValue() == 0)
			_composite.notifyAction(_actionId, _param);
	}
}
