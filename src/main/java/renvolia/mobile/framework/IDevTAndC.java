package renvolia.mobile.framework;

/**
 * The terms-and-conditions screen; the callback gets "1" when accepted, "0" when declined.
 */
public interface IDevTAndC
{
	/**
	 * Its result is the String "1" or "0", not an Integer like confirmations.
	 */
	void setCallback(ICallBack callBack);
	void show();
}
