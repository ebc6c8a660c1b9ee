package renvolia.mobile.framework;

/**
 * Answer of a dialog or device screen. Confirmations pass an Integer: 0 for the first button
 * (Yes/OK/Continue), 1 for the second (No/Cancel).
 */
public interface ICallBack
{
	/**
	 * The type of result depends on the screen answering; confirmations give an Integer.
	 */
	void Call(CallContext context, Object result);
}
