package renvolia.mobile.framework;

import java.util.Hashtable;

/**
 * Downloads documents once for offline use (table Download: cUri, cLocalPath, cStatus 0 none,
 * 1 downloading, 2 done) and opens them.
 */
public class DocumentManager
{
	public static boolean offlineDownloadSupported(String url)
	{
		return false; // TODO(impl)
	}

	/** url -> status text. */
	public Hashtable getUrlsStatusMap()
	{
		return new Hashtable(); // TODO(impl)
	}

	public int getDownloadStatus(String url)
	{
		return 0; // TODO(impl)
	}

	public String getDownloadedPath(String url)
	{
		return null; // TODO(impl)
	}

	public void AddDocToDownload(String url, int eventId, INotify notify)
	{
		// TODO(impl)
	}

	public void handleResourceClick(android.view.View view, String url, int status, int eventId, String propKey)
	{
		// TODO(impl)
	}
}
