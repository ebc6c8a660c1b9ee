/*
 * Fetches image bytes through the device utility and keeps them in a two-level cache. The first
 * level is a file in the app storage directory named after the URL's last path segment; the second
 * is StoreMgr.ImageStore for the master event. Run, called by the thread manager, delegates to
 * getWebData, which resolves relative URLs, downloads, and stores the result. getImageFromCache
 * reads the same two levels in the same order. When a dimension is given, the image is
 * downsampled, optionally rotated and re-encoded as PNG before it is written.
 */
package renvolia.mobile.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import renvolia.mobile.app.ADDConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageRequest implements IRunnable {

	String url;
	INotify notif;
	/**
	 * Width then height to downsample to; null stores the downloaded bytes unchanged.
	 */
	int[] dimension;

	ImageRequest(String url, INotify notif) {
		this.url = url;
		this.notif = notif;
	}

	ImageRequest(String url, INotify notif, int[] dimension) {
		this.url = url;
		this.notif = notif;
		this.dimension = dimension;
	}

	/**
	 * Uses its parameter, not the url field. With no storage path, neither level is read and the
	 * result carries ERROR_NOIMAGEBYTECODES.
	 */
	public Response getImageFromCache(String url) {
		byte[] bytes = null;

		if (url == null) {
			ErrorObject err = new ErrorObject(Error.ERROR_NOURL, null);
			return new Response(err, null);
		}
		if (getStoragePath() != null) {
			bytes = readFileFromDisc(url);
			if (bytes == null)
				bytes = StoreMgr.ImageStore.GetImage(url,
						StoreMgr.getDevStore(Application.getMasterEventId()));
		}

		int errCode = (bytes == null) ? Error.ERROR_NOIMAGEBYTECODES : 0;
		ErrorObject err = new ErrorObject(errCode, null);
		return new Response(err, bytes);
	}

	public static Response getWebData(String url, int[] dimension) {
		String sURL = Application.getTheConfig().getUrl();

		if (url == null) {
			ErrorObject err = new ErrorObject(Error.ERROR_NOURL, "");
			return new Response(err, null);
		}

		String fullUrl;
		if (url.startsWith("..")) {
			String ext = url.substring(2, url.length());
			fullUrl = (sURL.substring(0, sURL.lastIndexOf('/'))).concat(ext);
		} else if (url.startsWith(".")) {
			fullUrl = (sURL).concat(url.substring(1, url.length()));
		} else {
			fullUrl = url;
		}

		// handle File Name containing spaces
		if(fullUrl.indexOf(' ') != -1)
			fullUrl = fullUrl.replace(" ", "%20");

		IDevUtil.CommResponse comresp = Application.getTheApp()
				.GetDeviceFactory().GetUtil().getImageStream(fullUrl);

		// Bytes go to the store only when the file write fails, keyed by the unresolved url as
		// getImageFromCache looks them up. When the write succeeds with a dimension, the resized
		// file is read back so the caller gets what was cached. Otherwise the raw download is
		// returned.
		if (comresp.errorCode == 0) {
			if (getStoragePath() != null
					&& !storeFileOnDisc(comresp.byteContent, url, dimension,
							comresp.changeOrientation))
				StoreMgr.ImageStore.Persist(url, comresp.byteContent,
						StoreMgr.getDevStore(Application.getMasterEventId()));
			else if (getStoragePath() != null && dimension != null)
				return new Response(new ErrorObject(comresp.errorCode,
						comresp.errorMessage), readFileFromDisc(url));
		}

		ErrorObject err = new ErrorObject(comresp.errorCode,
				comresp.errorMessage);
		return new Response(err, comresp.byteContent);
	}

	/**
	 * Null when the storage path cannot be resolved, which makes getImageFromCache and getWebData
	 * skip both cache levels.
	 */
	public static String getStoragePath() {
		try {
			return ADDConstants.Path.getPathForOthers(null);
		} catch (RenvoliaException e) {
			e.printStackTrace();
		}
		return null;

	}

	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean storeFileOnDisc(byte[] byteArray, String url) {
		return storeFileOnDisc(byteArray, url, null, 0);
	}

	/**
	 * Creates the storage directory if needed and overwrites any file of the same name. Every
	 * exception is logged and reported as false.
	 */
	public static boolean storeFileOnDisc(byte[] byteArray, String url,
			int[] dimension, float changeOrientation) {
		
		if(dimension!=null){
			byteArray = decodeSampledBitmap(byteArray, dimension[0],
				dimension[1], changeOrientation);
		}
		
			
		String storageDirPath = getStoragePath();
		String filename = getFileName(url);
		FileOutputStream fOut = null;
		try {
			File file = new File(storageDirPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File myFile = new File(storageDirPath, filename);
			fOut = new FileOutputStream(myFile);
			fOut.write(byteArray);
			fOut.flush();
			fOut.close();
			return true;
		} catch (FileNotFoundException e) {
			Trace.WriteInfo("ImageRequest.storeFileOnDisc", e.getMessage());
		} catch (IOException e) {
			Trace.WriteInfo("ImageRequest.storeFileOnDisc", e.getMessage());
		} catch (Exception e) {
			Trace.WriteInfo("ImageRequest.storeFileOnDisc", e.getMessage());
		} finally {
			// a failed write leaves the stream open; closing it twice does nothing
			try { if (fOut != null) fOut.close(); } catch (IOException e) { }
		}
		return false;
	}

	/**
	 * Returns null when the file is missing. Reads the whole file in one read sized by the file's
	 * length.
	 */
	public static byte[] readFileFromDisc(String url) {
		final String path = getStoragePath() + "/"
				+ getFileName(url);
		byte[] bytes = null;
		FileInputStream is = null;

		try {
			File f = new File(path);
			is = new FileInputStream(f);
			bytes = new byte[(int) f.length()];
			is.read(bytes);
			is.close();
		} catch (FileNotFoundException e) {
			Trace.WriteInfo("ImageRequest.readFileFromDisc", e.getMessage());
		} catch (IOException e) {
			Trace.WriteInfo("ImageRequest.readFileFromDisc", e.getMessage());
		} finally {
			// a failed read leaves the stream open; closing it twice does nothing
			try { if (is != null) is.close(); } catch (IOException e) { }
		}

		return bytes;
	}

	@Override
	public Response Run() {
		return getWebData(url, dimension);
	}

	/**
	 * Decodes twice. The first pass reads only the bounds to pick a sample size; the second
	 * decodes the reduced bitmap. That bitmap is rotated by changeOrientation degrees when
	 * nonzero, then re-encoded as PNG.
	 */
	public static byte[] decodeSampledBitmap(byte[] byteArray, int reqWidth,
			int reqHeight, float changeOrientation) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
				byteArray.length, options);

		Matrix mat = new Matrix();
		if (changeOrientation != 0) {
			mat.postRotate(changeOrientation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), mat, true);
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byteArray = stream.toByteArray();

		return byteArray;
	}

	/**
	 * Largest power of two that keeps both halved sides at least the requested size. Example:
	 * 2000x1500 for 400x300 halves to 1000x750. The loop raises the size from 1 to 2 to 4 and
	 * stops when 750/4 = 187 falls below 300, so 4 decodes about 500x375.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

}
