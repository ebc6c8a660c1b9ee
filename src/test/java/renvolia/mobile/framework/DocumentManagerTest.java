package renvolia.mobile.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;

/** A document is downloaded once and then opened from the device. */
@RunWith(RobolectricTestRunner.class)
public class DocumentManagerTest extends ServerTest
{
	@Before
	public void setUp()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FrameworkStart.start();
	}

	@Test
	public void documentIsKeptForOfflineUse()
	{
		String url = server.baseUrl() + "/static/guide.pdf";
		assertTrue(DocumentManager.offlineDownloadSupported(url));

		DocumentManager dm = Application.getTheDM();
		dm.AddDocToDownload(url, 42, null);
		assertTrue(TestHost.waitFor(() -> dm.getDownloadStatus(url) == 2, 10000));
		assertEquals("2", dm.getUrlsStatusMap().get(url));
		assertTrue(new File(dm.getDownloadedPath(url)).length() > 0);
	}
}
