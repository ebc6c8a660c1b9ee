package renvolia.mobile.framework;

/**
 * The backend's base URL.
 */
public class AppConfig
{
	public String getUrl()
	{
		// Fixed in ConfigStrings; every call returns the same value.
		return ConfigStrings.STR_URL;
	}
}
