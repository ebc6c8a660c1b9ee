package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Trace;

/**
 * Camera capture screen. Extras: cameraId (int), title (String), path (String, temp image path).
 * The camera app writes the picture to path (a bare name goes to the external Pictures folder);
 * the caller reads it there once this screen has finished. The result carries "path" as well.
 */
public class ADDCameraViewActivity extends Activity
{
	/**
	 * Request code of the capture; onActivityResult ignores results for any other code.
	 */
	private static final int REQUEST_CAPTURE = 1;

	File _imageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if (title != null)
			setTitle(title);
		String path = intent.getStringExtra("path");
		_imageFile = new File(path);
		// A relative path is put under the app's external Pictures directory, the folder the
		// caller reads from.
		if (!_imageFile.isAbsolute())
			_imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), path);

		// On recreation the camera app is already open. Its result still reaches onActivityResult,
		// and _imageFile is rebuilt above from the same extras.
		if (savedInstanceState != null)
			return; // the capture is already running

		try {
			// The camera app writes through the content URI, so the folder must exist first.
			_imageFile.getParentFile().mkdirs();
			Intent capIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			capIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.aan.aanconf", _imageFile));
			capIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// which camera to open (0 back, 1 front); camera apps that know the extra honour it
			capIntent.putExtra("android.intent.extras.CAMERA_FACING", intent.getIntExtra("cameraId", 0));
			startActivityForResult(capIntent, REQUEST_CAPTURE);
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			Trace.WriteInfo("ADDCameraViewActivity", e.getMessage());
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE)
			return;
		Intent result = new Intent();
		result.putExtra("path", _imageFile.getAbsolutePath());
		// A reported success with a missing or empty file (length 0) is returned as cancelled.
		setResult(resultCode == RESULT_OK && _imageFile.length() > 0 ? RESULT_OK : RESULT_CANCELED, result);
		finish();
	}
}
