package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.aan.aanconf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;

/**
 * A post with text and a gallery photo, from the activity feed page to CU_CREATE_ACTIVITY_POST;
 * a camera photo taken while the post screen is recreated.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedPostTest extends ServerTest
{
	/**
	 * Depth first, the first WebView found, whatever its visibility.
	 */
	private static WebView webView(View view)
	{
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void postWithPhotoIsStoredOnTheServer() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		ADDScreenActivity feed = Journeys.open(home, "Activity feed");
		WebView page = webView(feed.getWindow().getDecorView());
		// the page's "choose a photo" link, as its script navigates
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "activityfeedchoose:Hello%20all");

		Activity post = Journeys.nextController(ADDPostActivityFeed.class, 10000).get();
		assertEquals("Hello all", ((EditText) post.findViewById(R.id.feed_edit_text)).getText().toString());
		// The pick intent comes wrapped in a chooser, under EXTRA_INTENT.
		Intent chooser = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// an item that cannot be opened is dropped as Clear does
		Uri missing = FileProvider.getUriForFile(post, "com.aan.aanconf", new File(post.getFilesDir(), "missing.png"));
		// Results go to the chooser intent, the one the screen started for a result.
		shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(missing));
		// The gallery button still shown means no picture was kept.
		assertTrue(post.findViewById(R.id.img_btn_gallery).isShown());

		File picture = new File(post.getFilesDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(picture))
		{
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The authority must be one the app declares, or getUriForFile throws
		// IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(post, "com.aan.aanconf", picture);
		shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(post.findViewById(R.id.btn_feed_send).isEnabled());

		assertTrue(post.findViewById(R.id.btn_feed_send).performClick());
		// The screen finishing is taken as the post having been sent.
		assertTrue(TestHost.waitFor(post::isFinishing, 10000));
		try (ResultSet rs = server.db().createStatement().executeQuery(
				"SELECT PostText, FileName, Ext, LENGTH(Image) FROM ActivityPost WHERE AttendeeId = 501"))
		{
			assertTrue(rs.next());
			assertEquals("Hello all", rs.getString(1));
			assertTrue(rs.getString(2).endsWith("_feedpic"));
			// Stored as .jpg even though the picked file is a PNG.
			assertEquals(".jpg", rs.getString(3));
			assertTrue(rs.getInt(4) > 0);
		}
	}

	@Test
	public void photoIsKeptWhenTheScreenIsRecreatedDuringTheCapture() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ADDPostActivityFeed.class)
				.putExtra("eventId", 42).putExtra("postText", "Hello all").putExtra("action", "capture");
		ActivityController<ADDPostActivityFeed> controller = Robolectric.buildActivity(ADDPostActivityFeed.class, start).setup();
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// the screen is recreated while the camera app is in front: it does not open the camera again
		Activity post = controller.recreate().get();
		// Null: the new instance made no second request.
		assertNull(shadowOf(post).getNextStartedActivityForResult());

		// the camera writes a full-size photo to the file it was given; it is shown sampled down
		try (OutputStream out = post.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))
		{
			Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Null data: the photo is only in the EXTRA_OUTPUT file, so the new instance must still
		// know that file.
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(post.findViewById(R.id.btn_feed_send).isEnabled());
		// Narrower than the 2000 pixels written, so it was decoded sampled down.
		assertTrue(((BitmapDrawable) ((ImageView) post.findViewById(R.id.feed_imgview)).getDrawable()).getBitmap().getWidth() < 2000);
	}
}
