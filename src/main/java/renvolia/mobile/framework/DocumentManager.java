package renvolia.mobile.framework;

import java.util.Hashtable;
import java.util.Vector;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * Downloads documents once for offline use and opens them. Its table Download (cUri, cLocalPath,
 * cStatus 0 none, 1 downloading, 2 done) is kept in the master event's store, since a document
 * is looked up by its URL alone.
 */
public class DocumentManager
{
	private static final String[] OFFLINE_TYPES = { ".pdf", ".jpg", ".jpeg", ".png", ".svg" };

	/** The URL names a document of a type the device keeps (PDF, image or SVG). */
	public static boolean offlineDownloadSupported(String url)
	{
		// Matches on the lower-cased path without its query, e.g. "a/Doc.PDF?x=1" is checked as
		// "a/doc.pdf".
		String path = url.toLowerCase();
		if (path.indexOf('?') >= 0)
			path = path.substring(0, path.indexOf('?'));
		for (int i = 0; i < OFFLINE_TYPES.length; i++)
			if (path.endsWith(OFFLINE_TYPES[i]))
				return true;
		return false;
	}

	private IDevStore store()
	{
		// Always the master event's store, so one URL has one record across events.
		return StoreMgr.getDevStore(Application.getMasterEventId());
	}

	/** url -> status text. */
	public Hashtable getUrlsStatusMap()
	{
		Hashtable map = new Hashtable();
		DAOInstanceData rows = store().getRowsForRawSQL("SELECT cUri, cStatus FROM Download", null);
		for (int i = 0; rows != null && rows.RecordList != null && i < rows.RecordList.size(); i++)
		{
			String uri = Utilities.getValuefromInstanceData(rows, i, 0, null);
			if (uri != null)
				map.put(uri, Utilities.getValuefromInstanceData(rows, i, 1, "0"));
		}
		return map;
	}

	public int getDownloadStatus(String url)
	{
		String status = Utilities.getValuefromInstanceData(store().getRowsForRawSQL(
				"SELECT cStatus FROM Download WHERE cUri = ?", new String[] { url }), 0, 0, "0");
		try {
			// An unreadable status counts as 0 (none).
			return Integer.parseInt(status.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getDownloadedPath(String url)
	{
		return Utilities.getValuefromInstanceData(store().getRowsForRawSQL(
				"SELECT cLocalPath FROM Download WHERE cUri = ?", new String[] { url }), 0, 0, null);
	}

	private void setStatus(String url, String localPath, String status)
	{
		Vector params = new Vector();
		params.addElement(url);
		params.addElement(localPath);
		params.addElement(status);
		// All three columns are written together; a row conflicting on the table's key is
		// replaced.
		store().execRawSql("INSERT OR REPLACE INTO Download (cUri, cLocalPath, cStatus) VALUES (?, ?, ?)", params, null);
	}

	/**
	 * Downloads the document off the UI thread into the device's files (IDevUtil.downloadDocument)
	 * and records it: status 1 while it runs, then 2, or 0 when it failed. The notify, if any,
	 * gets the download's Response.
	 */
	public void AddDocToDownload(final String url, final int eventId, INotify notify)
	{
		final IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
		// The local file name is derived from the URL.
		final String localFileName = util.safeFileNameForKey(url);
		final String localPath;
		try {
			localPath = ADDConstants.Path.getPathForOthers(null) + localFileName;
		} catch (RenvoliaException e) {
			RenvoliaException.InnerException(e);
			// Returns before any status is written, so no row is left at 1.
			return;
		}
		// Marked 1 before the download is queued, so a tap in the meantime does not start a second
		// one.
		setStatus(url, localPath, "1");

		final Cookie cookie = new Cookie("DOWNLOAD_DOCUMENT", eventId);
		cookie.addExtra("contentUri", url);
		cookie.addExtra("localPath", localPath);
		cookie.addExtra("localFileName", localFileName);
		ThreadMgr.Execute(false, cookie, notify, new IRunnable() {
			public Response Run() {
				Response r = util.downloadDocument(url, cookie, eventId);
				// A null response counts as failure. Status returns to 0, so a later tap tries
				// again.
				setStatus(url, localPath, r != null && r.getError().getErrorCode() == 0 ? "2" : "0");
				return r;
			}
		});
	}

	/**
	 * A document link was tapped: a downloaded document opens from the device; otherwise it
	 * opens from the server and, when not already downloading, is downloaded for next time.
	 */
	public void handleResourceClick(android.view.View view, String url, int status, int eventId, String propKey)
	{
		IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
		// PDF or not is decided by the MIME type of the URL.
		boolean pdf = "application/pdf".equals(util.getMIMETypeOfaFile(url));
		if (status == 2)
		{
			String path = getDownloadedPath(url);
			if (pdf)
				util.openPdfFile(path);
			else
				util.launchFileInBrowser(path);
			return;
		}
		// Status 0 starts a download. Status 1 means one is already running.
		if (status != 1)
			AddDocToDownload(url, eventId, null);
		if (pdf)
			util.launchPdfInBrowser(url);
		else
			util.launchBrowser(url);
	}
}
