/*
 * Drives ADDFileViewActivity and ADDHTMLFileViewActivity against files the replacement server
 * serves. The PDF test follows a document link through the app and checks the copy kept in
 * files/documents. It reopens that copy with ReadFromStorage, then starts the viewer straight on
 * an HTML page, which closes with an error toast. The HTML test opens Support from the master
 * home, then gives the HTML viewer an image URL.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;

/** The PDF viewer and the file and HTML viewer: the viewer screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FileViewerTest extends ServerTest
{
	/**
	 * Both viewers read their URL from the fileUrlKey extra; callers add further extras to the
	 * returned intent.
	 */
	private static Intent viewer(Class<?> cls, String url)
	{
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("fileUrlKey", url);
	}

	/**
	 * A document's link (Documents, a row, its form) downloads the served PDF into
	 * files/documents and shows it; a page that is no PDF is refused.
	 */
	@Test
	public void pdfViewerShowsDownloadedPdfAndRefusesUnreadable() throws Exception
	{
		ADDScreenActivity documents = Journeys.open(Journeys.eventHome("ada@example.org", "ada-secret"), "Documents");
		assertTrue(TestHost.waitFor(() -> Screens.find(documents.getWindow().getDecorView(), "Congress guide") != null, 10000));
		ADDScreenActivity document = Journeys.open(documents, "Congress guide");
		assertEquals(900058, Screens.layoutOf(document));
		String link = server.baseUrl() + "/static/guide.pdf";
		// The document form shows its link as the full URL, so that URL is the text awaited and
		// tapped.
		assertTrue(TestHost.waitFor(() -> Screens.find(document.getWindow().getDecorView(), link) != null, 10000));
		assertTrue(Screens.tap(document, link));
		// The tap only records an intent; nextController finds the one for ADDFileViewActivity and
		// runs setup on it.
		ADDFileViewActivity pdf = Journeys.nextController(ADDFileViewActivity.class, 10000).get();
		assertEquals(link, pdf.getIntent().getStringExtra("fileUrlKey"));
		View progress = pdf.findViewById(R.id.progress_bar);
		// The progress bar turning GONE marks the end of loading, and the isFinishing check after
		// it tells success apart from the failure path, which finishes the activity.
		assertTrue(TestHost.waitFor(() -> progress.getVisibility() == View.GONE, 10000));
		assertFalse(pdf.isFinishing());
		File cached = new File(pdf.getFilesDir(), "documents/guide.pdf");
		// ISO-8859-1 maps each byte to one char, so the first four bytes are checked against the
		// %PDF header.
		assertTrue(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

		// the cached copy opened from storage
		ADDFileViewActivity local = Robolectric.buildActivity(ADDFileViewActivity.class,
				viewer(ADDFileViewActivity.class, cached.getPath()).putExtra("ReadFromStorage", true)).setup().get();
		// This is checked right after setup with no wait: when reading from storage, the bar is
		// already GONE.
		assertEquals(View.GONE, local.findViewById(R.id.progress_bar).getVisibility());
		assertFalse(local.isFinishing());

		// a page is not kept (0 bytes) and cannot be read
		ADDFileViewActivity bad = Robolectric.buildActivity(ADDFileViewActivity.class,
				viewer(ADDFileViewActivity.class, server.baseUrl() + "/static/about.html")).setup().get();
		assertTrue(TestHost.waitFor(bad::isFinishing, 10000));
		assertEquals("Error: could not load file.", ShadowToast.getTextOfLatestToast());
		// File.length is 0 both for an empty file and for a missing one, so this holds either way.
		assertEquals(0, new File(bad.getFilesDir(), "documents/about.html").length());
	}

	/** The support chat page from the home menu, an image wrapped in a scaling page. */
	@Test
	public void htmlViewerShowsSupportChatAndImages()
	{
		Screens.launch();
		ADDScreenActivity home = Screens.next(30000);
		assertTrue(Screens.tap(home, "Support"));
		ADDHTMLFileViewActivity chat = Journeys.nextController(ADDHTMLFileViewActivity.class, 10000).get();
		// The chat URL is the server base plus a fixed path whose query names the platform and the
		// package.
		assertEquals(server.baseUrl() + "/zendeskchat.html?device=android&app=com.aan.aanconf",
				shadowOf((WebView) chat.findViewById(R.id.file_web_view)).getLastLoadedUrl());

		String image = server.baseUrl() + "/static/logo.png";
		ADDHTMLFileViewActivity img = Robolectric.buildActivity(ADDHTMLFileViewActivity.class,
				viewer(ADDHTMLFileViewActivity.class, image)).setup().get();
		WebView web = img.findViewById(R.id.file_web_view);
		// The image URL is not loaded directly; the viewer loads HTML data holding an img tag that
		// points at it.
		assertTrue(shadowOf(web).getLastLoadData().data.contains("<img src='" + image + "'"));
	}
}
