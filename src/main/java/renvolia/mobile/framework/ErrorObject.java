package renvolia.mobile.framework;

/**
 * An error code (0 = success) with the message shown to the user.
 */
public class ErrorObject
{
	public int _ErrorCode;
	public String _ErrorMsg;

	/**
	 * Neither argument is checked; local runs pass "" as the message for success.
	 */
	public ErrorObject(int code, String msg)
	{
		_ErrorCode = code;
		_ErrorMsg = msg;
	}

	public int getErrorCode()
	{
		return _ErrorCode;
	}

	public String getErrorMsg()
	{
		return _ErrorMsg;
	}
}
