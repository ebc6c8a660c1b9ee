package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.aan.aanconf.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.DocumentManager;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/** F5: documents fetched through downloadfile.aspx and DocumentManager are kept and open offline. */
@RunWith(RobolectricTestRunner.class)
public class DocumentDownloadTest extends ServerTest
{
	private static String status(String uri)
	{
		DAOInstanceData rows = StoreMgr.getDevStore(42).getRowsForRawSQL("SELECT cStatus FROM Download WHERE cUri = ?", new String[] { uri });
		return rows.RecordList.isEmpty() ? null : ((DAOPropertyData) ((DAOInstanceData) rows.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
	}

	@Test
	public void documentsAreKeptForOfflineUse() throws Exception
	{
		Journeys.eventHome("ada@example.org", "ada-secret");
		IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();

		// downloadfile.aspx with the signed-in user's token
		Response r = util.downloadFile("guide.pdf", new Object[] { "guide.pdf" }, 42);
		assertEquals(0, r.getError().getErrorCode());
		assertEquals("2", status("guide.pdf"));
		File kept = new File(ADDConstants.Path.getPathForOthers(null), "guide.pdf.pdf");
		assertTrue(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

		// a token the server no longer knows signs the user out
		Application.setUserToken("stale", 42);
		r = util.downloadFile("slides.pdf", new Object[] { "slides.pdf" }, 42);
		assertEquals(-1, r.getError().getErrorCode());
		assertEquals("Invalid user.", ((DAOOpResult) r.getRetObject()).getMessage());
		assertEquals("0", status("slides.pdf"));
		assertTrue(Application.getUserToken(42) == null || Application.getUserToken(42).isEmpty());

		// DocumentManager: downloaded on the first open, opened from the device once the server is gone
		String url = server.baseUrl() + "/static/guide.pdf";
		DocumentManager dm = Application.getTheDM();
		dm.handleResourceClick(null, url, 0, 42, "2001902");
		assertTrue(TestHost.waitFor(() -> dm.getDownloadStatus(url) == 2, 10000));
		server.stop();
		Journeys.nextStarted(i -> false, 100); // the first open's viewer (from the server)
		dm.handleResourceClick(null, url, 2, 42, "2001902");
		ADDFileViewActivity offline = Journeys.nextController(ADDFileViewActivity.class, 5000).get();
		assertTrue(offline.getIntent().getBooleanExtra("ReadFromStorage", false));
		assertEquals(View.GONE, offline.findViewById(R.id.progress_bar).getVisibility());
		assertFalse(offline.isFinishing());
	}
}
