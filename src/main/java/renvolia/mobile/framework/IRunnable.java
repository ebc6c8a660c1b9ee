package renvolia.mobile.framework;

/**
 * Work that ThreadMgr runs off the UI thread; its Response is handed to the subscriber.
 */
public interface IRunnable
{
	/**
	 * An exception thrown here becomes a Response with ERROR_GENERAL and no object.
	 */
	Response Run();
}
