package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.ICallBack;

/**
 * Device dialogs. type 4: Continue/Cancel (discard changes); 6: OK; 7: Continue/Cancel (log out);
 * 8: Yes/No. The callback gets 0 for the first button and 1 for the second.
 */
public interface IDevConfirmation
{
	void show(String msg, int type, ICallBack callBack, Object owner);
	void showDialog(String msg, int type, ICallBack callBack);
	/**
	 * Takes only a message: there are no buttons to answer, so no callback.
	 */
	void showStatus(String msg);
}
