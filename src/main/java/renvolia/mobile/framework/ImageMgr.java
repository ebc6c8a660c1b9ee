/*
 * Loads images for views, answering at once from the local cache and otherwise starting one
 * background download per URL. The static urlMap marks URLs whose download is in flight, and
 * urlMapCookies queues the context of every caller waiting on a URL. When a download succeeds,
 * every queued subscriber is notified and both entries are dropped. While a download runs, an
 * ImageView target shows a blank square placeholder. GetScaledImage fits a bitmap into a box given
 * in dp.
 */
package renvolia.mobile.framework;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import renvolia.mobile.app.common.ADDInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageMgr {

	/**
	 * URLs with a download in flight; the value -1 is only a marker, and presence is what counts.
	 */
	static Map<String, Integer> urlMap = new HashMap<String, Integer>();
	static ConcurrentHashMap<String, List<ExecutionContext>> urlMapCookies = new ConcurrentHashMap<String, List<ExecutionContext>>();

	/**
	 * The cookie must be a Cookie, since it is cast below. A null or empty URL returns a context
	 * without any notification.
	 */
	public static ExecutionContext getImage(Object cookie, String url, INotify notif) {
		if (url == null || url.length() == 0) {
			return new ExecutionContext(cookie, notif);
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			if (url.startsWith("./"))
				url = ConfigStrings.STR_URL + url.substring(1);
			else if (url.startsWith("../")) {
				String ext = url.substring(2, url.length());
				String base = ConfigStrings.STR_URL;
				url = base.substring(0, base.lastIndexOf('/')) + ext;
			}
		}

		// An optional int[] of width then height, passed to ImageRequest so the download is
		// downsampled before it is stored.
		Object obj = ((Cookie) cookie).getExtra("Dimension");

		int[] dimension = null;
		if (obj != null && obj instanceof int[]) {
			dimension = (int[]) obj;
		}

		ImageRequest ir = new ImageRequest(url, notif);
		Response resp = ir.getImageFromCache(url);
		if (resp._Ret == null && resp.getError().getErrorCode() != 0) { // either image does not exist in store or there is no image yet
			// Image space filler:
			// Put some space filler (which will show a empty space)
			// until we load a real image.

			ExecutionContext context = new ExecutionContext(cookie, notif);
			// A second caller for a URL that is already downloading gets null. Its context is
			// already queued, so it is notified when the first download succeeds.
			if (!checkImageStatus(url, context)) {
				return null;
			}
			final String finalUrl = url;
			addImageSpaceFiller(url, cookie);
			IRunnable iRunnable = new ImageRequest(url, notif, dimension);
			return ThreadMgr.Execute(false, cookie, new INotify() {
				@Override
				public void Notify(ExecutionContext context, Response resp) {
					// On failure only the in-flight marker is cleared, so the next getImage for
					// this URL starts a new download.
					if (resp._Ret == null && resp.getError().getErrorCode() != 0) {
						urlMap.remove(finalUrl);
					} else {
						// The list includes the first caller's context, added in checkImageStatus,
						// so that caller is notified through this loop as well.
						List<ExecutionContext> list = urlMapCookies.get(finalUrl);
						Iterator<ExecutionContext> iter = list.iterator();
						while (iter.hasNext()) {
							ExecutionContext c = iter.next();
							INotify subscriber = c._Subscriber;
							subscriber.Notify(c, resp);
						}
						
						urlMapCookies.remove(finalUrl);
						urlMap.remove(finalUrl);
						
					}
				}
			}, iRunnable);
		} else {
			// Cache hit: the subscriber is notified synchronously, before getImage returns.
			ExecutionContext okContext = new ExecutionContext(cookie, notif);
			notif.Notify(okContext, resp);
			return okContext;
		}
	}

	/**
	 * Always queues the context. Returns true only for the caller that finds no in-flight marker
	 * and so must start the download.
	 */
	public static boolean checkImageStatus(String url, ExecutionContext context) {
		urlMapCookies.putIfAbsent(url, new ArrayList<ExecutionContext>());
		List<ExecutionContext> list = urlMapCookies.get(url);
		list.add(context);

		if (!urlMap.containsKey(url)) {
			urlMap.put(url, -1);
			return true;
		}
		return false;
	}

	public static void addImageSpaceFiller(String url, Object cookie) {
		Object context2 = ((Cookie) cookie).getContext2();
		ImageView iv = null;
		if (context2 instanceof ImageView)
			iv = (ImageView) context2;

		if (iv == null)
			return;

		iv.setVisibility(ImageView.VISIBLE);

		ADDInfo deviceInfo = (ADDInfo) Application.getTheApp().getDeviceInfo();
		int px = deviceInfo.getPxlFromDpi(45);

		// define min size
		iv.setMinimumHeight(px);
		iv.setMinimumWidth(px);
		iv.setMaxHeight(px);
		iv.setMaxWidth(px);

		// show empty bitmap (means show empty space) before load actual image
		Bitmap bm = Bitmap.createBitmap(px, px, Bitmap.Config.ALPHA_8);
		iv.setImageBitmap(bm);
	}

	/**
	 * Converts the dp box to pixels. When the bitmap reaches the box on either side, it is shrunk
	 * to fit with its aspect ratio kept; a smaller bitmap keeps its size. Example: a 400x200
	 * bitmap in a 100x100 px box is wider in shape (200*100 < 400*100), so it becomes 100x50.
	 */
	public static Bitmap GetScaledImage(Bitmap bm, int dpH, int dpW) {

		Bitmap bitmap = bm;
		int h = bitmap.getHeight();
		int w = bitmap.getWidth();
		Bitmap resizedBitmap = null;

		ADDInfo deviceInfo = (ADDInfo) Application.getTheApp()
				.getDeviceInfo();

		float scaleDpH = (float) deviceInfo.getPxlFromDpi(dpH);

		float scaleDpW = (float) deviceInfo.getPxlFromDpi(dpW);

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleDpW / w, scaleDpH / h);

		int targetHeight = h;
		int targetWidth = w;

		if (h >= scaleDpH || w >= scaleDpW) {
			if (h * scaleDpW < w * scaleDpH)// wider in shape than the box, so scale HEIGHT based on ratios
			{
				targetHeight = Math.round(scaleDpW * ((float) (h) / (float) (w)));
				targetWidth = (int) scaleDpW;
			} else// not wider in shape than the box, so scale WIDTH based on ratios
			{
				targetWidth = Math.round(scaleDpH * ((float) (w) / (float) (h)));
				targetHeight = (int) scaleDpH;
			}
		}

		// RECREATE THE NEW BITMAP
		resizedBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
		return resizedBitmap;
	}

}
