package renvolia.mobile.framework;

/**
 * Framework error codes. 0 means success, so none of these is 0.
 */
public class Error
{
	/**
	 * Negative, so none can be mistaken for success (0).
	 */
	public static final int ERROR_GENERAL = -1;
	public static final int ERROR_HTTPERROR = -2;
	public static final int ERROR_NOIMAGEBYTECODES = -3;
	public static final int ERROR_NOURL = -4;
	public static final int ERROR_INVALIDMASTER = -5;
}
