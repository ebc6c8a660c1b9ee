package renvolia.mobile.app.ui;

import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevTAndC;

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

	@Override
	public void show()
	{
		// TODO(impl)
	}
}
