/*
 * Runs the profile-picture flow end to end under Robolectric: it signs in, opens the profile
 * screen, taps Upload photo and answers ADDUploadImage's chooser with a generated gallery image
 * served through FileProvider. It then polls the device store until the attendee's Icon column
 * names an uploaded file, and reads only that file's bounds to prove the kept picture was scaled
 * down.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/** A profile picture picked in ADDUploadImage is scaled, kept, and saved by updateAttendee. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest extends ServerTest
{
	/** A 300 x 200 picture in the gallery, offered through the app's FileProvider. */
	private static Uri galleryPicture() throws Exception
	{
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// Only the 300 x 200 size matters later; PNG at quality 100 is lossless, so the
			// decoded picture keeps exactly these dimensions.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The authority must match a provider the app declares, or getUriForFile fails; the file
		// lies under getFilesDir, which that provider has to cover.
		return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.aan.aanconf", file);
	}

	/**
	 * Re-queries the device store on every call, so it can be polled; it returns the first column
	 * of the first row and throws if the attendee row is absent.
	 */
	private static String icon()
	{
		DAOInstanceData rows = StoreMgr.getDevStore(42).getRowsForRawSQL("SELECT Icon FROM Attendee WHERE Id = 501", null);
		return ((DAOPropertyData) ((DAOInstanceData) rows.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
	}

	@Test
	public void pickedPictureBecomesTheProfileIcon() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		ADDScreenActivity profile = Journeys.open(home, "My Profile");
		assertTrue(Screens.tap(profile, "Upload photo"));
		Activity upload = Journeys.nextController(ADDUploadImage.class, 10000).get();

		// the chooser offers the gallery and the camera; the gallery answers
		Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// EXTRA_INITIAL_INTENTS holds the options added beside the chooser's own target, so a
		// length of 1 means exactly one extra source is offered.
		assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
		// Delivers RESULT_OK with the picture's URI as if the gallery had returned it; the upload
		// screen is expected to finish at once.
		shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
		assertTrue(upload.isFinishing());

		// The icon path changes only after the picture is processed and saved, so the test polls
		// for up to 10 s instead of reading once.
		assertTrue(TestHost.waitFor(() -> icon().contains("upload_2300133_"), 10000));
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating pixels; 300 x 200
		// scaled by 0.4 gives the 120 x 80 asserted below, keeping the 3:2 ratio.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(icon(), size);
		assertEquals(120, size.outWidth);
		assertEquals(80, size.outHeight);
	}
}
