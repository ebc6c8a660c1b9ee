package renvolia.mobile.app.ui;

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
		// TODO(impl)
	}

	/** callBack may be null. */
	@Override
	public void showDialog(String msg, int type, ICallBack callBack)
	{
		// TODO(impl)
	}

	/** A transient message (e.g. a Toast). */
	@Override
	public void showStatus(String msg)
	{
		// TODO(impl)
	}

	/** A transient message that works before the framework is initialised and from receivers. */
	public static void showStatus1(String msg)
	{
		// TODO(impl)
	}

	/** An OK alert; callBack gets Integer 0. */
	public static void showStatusAlert(String msg, ICallBack callBack)
	{
		// TODO(impl)
	}
}
