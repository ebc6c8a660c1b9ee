package renvolia.mobile.framework;

/**
 * The framework's checked exception, with an Error code.
 */
public class RenvoliaException extends Exception
{
	private int _code;

	public RenvoliaException(int code, String msg)
	{
		super(msg);
		_code = code;
	}

	public int getCode()
	{
		return _code;
	}

	/**
	 * Records an exception that the caller handles by going on.
	 */
	public static void InnerException(Exception e)
	{
		// Only logs through Trace and rethrows nothing, so the caller decides how to carry on.
		Trace.WriteInfo("Exception", String.valueOf(e));
	}
}
