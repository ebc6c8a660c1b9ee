package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.aan.aanconf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.DocumentManager;

/** Documents fetched through DocumentManager are kept and open offline. */
@RunWith(RobolectricTestRunner.class)
public class DocumentDownloadTest extends ServerTest
{
	@Test
	public void documentsAreKeptForOfflineUse() throws Exception
	{
		Journeys.eventHome("ada@example.org", "ada-secret");

		// DocumentManager: downloaded on the first open, opened from the device once the server is gone
		String url = server.baseUrl() + "/static/guide.pdf";
		DocumentManager dm = Application.getTheDM();
		dm.handleResourceClick(null, url, 0, 42, "2001902");
		assertTrue(TestHost.waitFor(() -> dm.getDownloadStatus(url) == 2, 10000));
		// From here the document can only come from the device.
		server.stop();
		// Matches nothing, so it drains the first open's viewer from the queue and the next lookup
		// finds only the second.
		Screens.nextStarted(i -> false, 100); // the first open's viewer (from the server)
		dm.handleResourceClick(null, url, 2, 42, "2001902");
		ADDFileViewActivity offline = Journeys.nextController(ADDFileViewActivity.class, 5000).get();
		// The extra shows the second open read the stored copy.
		assertTrue(offline.getIntent().getBooleanExtra("ReadFromStorage", false));
		assertEquals(View.GONE, offline.findViewById(R.id.progress_bar).getVisibility());
		assertFalse(offline.isFinishing());
	}
}
