package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.aan.aanconf.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.TestHost;
import renvolia.stubs.server.ReplacementServer;

/** F3 PDF viewer, F4 file and HTML viewer: the viewer screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FileViewerTest
{
	ReplacementServer server;

	@Before
	public void setUp()
	{
		server = TestHost.startServer();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private static Intent viewer(Class<?> cls, String url)
	{
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("fileUrlKey", url);
	}

	/** F3: a served PDF is downloaded into files/documents and shown; a page that is no PDF is refused. */
	@Test
	public void pdfViewerShowsDownloadedPdfAndRefusesUnreadable() throws Exception
	{
		ADDFileViewActivity pdf = Robolectric.buildActivity(ADDFileViewActivity.class,
				viewer(ADDFileViewActivity.class, server.baseUrl() + "/static/guide.pdf")).setup().get();
		View progress = pdf.findViewById(R.id.progress_bar);
		assertTrue(TestHost.waitFor(() -> progress.getVisibility() == View.GONE, 10000));
		assertFalse(pdf.isFinishing());
		File cached = new File(pdf.getFilesDir(), "documents/guide.pdf");
		assertTrue(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

		// the cached copy opened from storage
		ADDFileViewActivity local = Robolectric.buildActivity(ADDFileViewActivity.class,
				viewer(ADDFileViewActivity.class, cached.getPath()).putExtra("ReadFromStorage", true)).setup().get();
		assertEquals(View.GONE, local.findViewById(R.id.progress_bar).getVisibility());
		assertFalse(local.isFinishing());

		// a page is not kept (0 bytes) and cannot be read
		ADDFileViewActivity bad = Robolectric.buildActivity(ADDFileViewActivity.class,
				viewer(ADDFileViewActivity.class, server.baseUrl() + "/static/about.html")).setup().get();
		assertTrue(TestHost.waitFor(bad::isFinishing, 10000));
		assertEquals("Error: could not load file.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(bad.getFilesDir(), "documents/about.html").length());
	}

	/** F4: an image is wrapped in a scaling page, any other URL is loaded as it is. */
	@Test
	public void htmlViewerShowsImagesAndPages()
	{
		String image = server.baseUrl() + "/static/logo.png";
		ADDHTMLFileViewActivity img = Robolectric.buildActivity(ADDHTMLFileViewActivity.class,
				viewer(ADDHTMLFileViewActivity.class, image)).setup().get();
		WebView web = img.findViewById(R.id.file_web_view);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("<img src='" + image + "'"));

		String page = server.baseUrl() + "/static/about.html";
		ADDHTMLFileViewActivity html = Robolectric.buildActivity(ADDHTMLFileViewActivity.class,
				viewer(ADDHTMLFileViewActivity.class, page)).setup().get();
		assertEquals(page, shadowOf((WebView) html.findViewById(R.id.file_web_view)).getLastLoadedUrl());
	}
}
