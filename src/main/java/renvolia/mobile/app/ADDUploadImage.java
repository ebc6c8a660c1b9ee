package renvolia.mobile.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ImageRequest;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;

/**
 * Picks or captures an image (or file) and uploads it for a property. Extras: eventId (int), propId (String), fileType ("other"), Width/Height (int, -1 = any).
 * The image is scaled (and centre-cropped) to Width x Height, kept as a file in the image folder
 * (ImageRequest.getStoragePath()), and its path is handed to the composite of the active layout
 * that holds propId through Composite.notifyUpload.
 */
public class ADDUploadImage extends Activity
{
	/**
	 * The only request code onActivityResult acts on; results carrying any other code are passed
	 * over.
	 */
	private static final int REQUEST_IMAGE = 1;
	private static final int REQUEST_CAMERA_PERMISSION = 2;
	/**
	 * Bundle key for the capture file's path, so a recreated instance can still find the camera's
	 * output when the result arrives.
	 */
	private static final String CAPTURE_FILE = "captureFile";

	String _propId;
	boolean _isFile;
	int _width;
	int _height;
	File _captureFile;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// the caller counted ADDApp.incrementActCreateRequests(1)
		ADDApp.incrementActCreates(1);

		Intent intent = getIntent();
		_propId = intent.getStringExtra("propId");
		// Any other fileType, including none, means an image.
		_isFile = "other".equals(intent.getStringExtra("fileType"));
		// A missing Width or Height reads as -1, which leaves the image unscaled because scale
		// needs both to be positive.
		_width = intent.getIntExtra("Width", -1);
		_height = intent.getIntExtra("Height", -1);

		if (savedInstanceState != null) {
			// the picker is already open; its result comes back to this instance
			String capture = savedInstanceState.getString(CAPTURE_FILE);
			if (capture != null)
				_captureFile = new File(capture);
			// Returning here keeps a recreated instance from opening a second chooser.
			return;
		}
		// Only images offer the camera, so the permission is asked for images alone; the chooser
		// then opens from onRequestPermissionsResult whatever the answer.
		if (!_isFile && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
		else
			showChooser();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (_captureFile != null)
			outState.putString(CAPTURE_FILE, _captureFile.getAbsolutePath());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// without the camera the gallery is still offered
		if (requestCode == REQUEST_CAMERA_PERMISSION)
			showChooser();
	}

	/** The gallery (or, for a file, any document), plus the camera for images when it may be used. */
	private void showChooser()
	{
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		pick.setType(_isFile ? "*/*" : "image/*");

		// An empty array still goes into EXTRA_INITIAL_INTENTS; the chooser then lists only the
		// pickers.
		Intent[] initialIntents = new Intent[0];
		if (!_isFile && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			try {
				// The capture file has to exist before launch because the camera writes into it;
				// onActivityResult deletes it in every case.
				_captureFile = File.createTempFile("upload_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
				Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.aan.aanconf", _captureFile));
				// The camera app writes through the FileProvider URI, so it needs the write grant.
				capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				initialIntents = new Intent[] { capture };
			} catch (Exception e) {
				RenvoliaException.InnerException(e);
				// Without a capture file the chooser still opens, only without the camera.
				_captureFile = null;
			}
		}

		Intent chooser = Intent.createChooser(pick, "Choose");
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
		startActivityForResult(chooser, REQUEST_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_IMAGE)
			return;
		try {
			if (resultCode == RESULT_OK) {
				// A picker returns its Uri in data; the camera writes only to the capture file and
				// may return no data at all.
				Uri picked = data != null ? data.getData() : null;
				String path = null;
				// A picked Uri takes precedence over the capture file; an empty capture file means
				// the camera wrote nothing and is ignored.
				if (picked != null)
					path = keep(picked);
				else if (_captureFile != null && _captureFile.length() > 0)
					path = keep(Uri.fromFile(_captureFile));

				Composite composite = findComposite();
				if (path != null && composite != null)
					composite.notifyUpload(path, _propId);
			}
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			Trace.WriteInfo("ADDUploadImage.onActivityResult", e.getMessage());
		} finally {
			// The capture file is removed and the activity finishes on success, cancel and failure
			// alike; the stored copy lives in the image folder.
			if (_captureFile != null)
				_captureFile.delete();
			finish();
		}
	}

	/** Stores the picked content in the image folder and returns its path (null on failure). */
	String keep(Uri uri) throws Exception
	{
		byte[] bytes = read(uri);
		String name;
		if (_isFile) {
			// Files are stored byte for byte. propId and the time keep names apart, and the
			// display name at the end keeps the extension, e.g. propId "12" gives
			// upload_12_<millis>_report.pdf.
			name = "upload_" + _propId + "_" + System.currentTimeMillis() + "_" + displayName(uri);
		} else {
			// null when the bytes are not a decodable image; nothing is stored then.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap == null)
				return null;
			bitmap = scale(bitmap);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Images are always re-encoded as JPEG at quality 90, whatever their source format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			bytes = out.toByteArray();
			name = "upload_" + _propId + "_" + System.currentTimeMillis() + ".jpg";
		}
		if (!ImageRequest.storeFileOnDisc(bytes, name))
			return null;
		return new File(ImageRequest.getStoragePath(), name).getAbsolutePath();
	}

	/** Scaled so it covers Width x Height, then cut to that size around its centre; unchanged without both. */
	Bitmap scale(Bitmap bitmap)
	{
		if (_width <= 0 || _height <= 0)
			return bitmap;
		// The larger factor makes the image cover both sides. Example: 400x400 with Width 200 and
		// Height 100 gives factor max(0.5, 0.25) = 0.5, a 200x200 bitmap, and a 200x100 crop
		// starting at (0, 50).
		float factor = Math.max((float) _width / bitmap.getWidth(), (float) _height / bitmap.getHeight());
		// The max keeps rounding from leaving a side one pixel short of the target, which would
		// make the crop fall outside the bitmap.
		int w = Math.max(_width, Math.round(bitmap.getWidth() * factor));
		int h = Math.max(_height, Math.round(bitmap.getHeight() * factor));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		return Bitmap.createBitmap(scaled, (w - _width) / 2, (h - _height) / 2, _width, _height);
	}

	private byte[] read(Uri uri) throws Exception
	{
		// The capture file arrives as a file: Uri and is read directly; every other scheme goes
		// through the content resolver.
		InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole content is held in memory and read in 8 KB chunks.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private String displayName(Uri uri)
	{
		String name = null;
		if ("content".equals(uri.getScheme())) {
			// A provider may return no cursor or no row; the last path segment is used then.
			Cursor c = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst())
						name = c.getString(0);
				} finally {
					c.close();
				}
			}
		}
		if (name == null)
			name = uri.getLastPathSegment();
		// getName drops any directory part, so the stored name is a plain file name; "file" is
		// used when no name is found.
		return name == null ? "file" : new File(name).getName();
	}

	/** The composite of the active layout whose fields hold propId. */
	Composite findComposite()
	{
		Layout layout = Application.getTheLM().getActiveLayout();
		if (layout == null)
			return null;
		Vector cells = layout.getLayoutCells();
		// A null cell list yields no composite.
		for (int i = 0; cells != null && i < cells.size(); i++) {
			Composite composite = ((LayoutCell) cells.elementAt(i)).getComposite();
			DAOADTComposite dao = composite == null ? null : composite.getDAOADTComposite();
			if (dao == null || !(dao.Meta instanceof DAOADTGroup) || ((DAOADTGroup) dao.Meta).Fields == null)
				continue;
			DAOADTGroupProperty[] fields = ((DAOADTGroup) dao.Meta).Fields;
			for (int j = 0; j < fields.length; j++) {
				// Field ids are ints compared as decimal strings, so a propId of "012" never
				// matches 12. The first matching composite wins.
				if (Integer.toString(fields[j].Id).equals(_propId))
					return composite;
			}
		}
		return null;
	}
}
