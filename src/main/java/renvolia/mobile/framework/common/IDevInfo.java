package renvolia.mobile.framework.common;

/**
 * Facts about the device the framework sends with its requests.
 */
public interface IDevInfo
{
	String getDeviceIMEIId();
	String getDeviceMakeAndModel();
}
