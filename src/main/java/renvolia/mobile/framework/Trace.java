package renvolia.mobile.framework;

/**
 * Framework logging; it goes to the device's log through IDevUtil.
 */
public class Trace
{
	public static void WriteInfo(String where, String msg)
	{
		IDevApp app = Application.getTheApp();
		// Before the app or its factory exists, messages are dropped without notice.
		if (app != null && app.GetDeviceFactory() != null)
			app.GetDeviceFactory().GetUtil().WriteInfo(where, msg);
	}
}
