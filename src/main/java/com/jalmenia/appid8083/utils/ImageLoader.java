/*
 * DisplayImage builds a key from the URL and form and records it as the view's wanted image. On a
 * memory hit it shows the image at once; otherwise it queues a Loader on the shared pool. The
 * Loader checks the view still wants that key, then getBitmap reads the file cache, downloading
 * first if needed. getBitmap decodes, scales and rounds, and the result is cached and posted back
 * to the main thread. The wanted key is checked again there before showing, so a reused view never
 * shows a stale image.
 */
package com.jalmenia.appid8083.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread into ImageViews. Downloads are kept in Utils.getCacheDir()
 * under the md5 of their URL (CacheCleaningService removes them after a day), and decoded bitmaps
 * in a memory cache keyed by URL and form (thumb, rounded, size). A null, empty or "null" URL is
 * ignored and leaves the view as it is.
 */
public class ImageLoader {
	/** Shortest side a thumb is decoded to, in dp. */
	private static final int THUMB_SIZE_DP = 100;
	/** Corner radius of rounded images, in percent of the longest side. */
	private static final int ROUND_PERCENT = 10;

	/**
	 * THUMB_SIZE_DP converted to pixels for this screen.
	 */
	private int thumbSize;
	private LruCache<String, Bitmap> memoryCache;
	/**
	 * Weak keys let views that are gone be collected. The map is synchronized because the main
	 * thread writes it while pool threads read it.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/** One pool for every loader: Utils.setContext makes a new loader each time it runs. */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		// At density 2.0 a thumb targets 200 px.
		thumbSize = (int) (THUMB_SIZE_DP * context.getResources().getDisplayMetrics().density);
		// An eighth of the heap, counted in bytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per bitmap, the same unit as cacheSize.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public void DisplayImage(String url, ImageView view, boolean isThumb, boolean isRounded) {
		DisplayImage(url, view, isThumb, isRounded, 0, 0);
	}

	/**
	 * A width and height above 0 scale the image to that size; otherwise a thumb is subsampled
	 * down towards THUMB_SIZE_DP and a full image keeps its size.
	 */
	public void DisplayImage(String url, ImageView view, boolean isThumb, boolean isRounded, int width, int height) {
		if (url == null || url.length() == 0 || url.equals("null"))
			return;
		// e.g. "url|true|false|0x0": the same URL in another form gets its own memory entry, while
		// the file cache keeps one download per URL.
		String key = url + "|" + isThumb + "|" + isRounded + "|" + width + "x" + height;
		// The view shows the image it was last asked for, even if an older load finishes later.
		imageViews.put(view, key);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null)
			view.setImageBitmap(bitmap);
		else
			executor.submit(new Loader(url, key, view, isThumb, isRounded, width, height));
	}

	private class Loader implements Runnable {
		private String url;
		private String key;
		private ImageView view;
		private boolean isThumb;
		private boolean isRounded;
		private int width;
		private int height;

		Loader(String url, String key, ImageView view, boolean isThumb, boolean isRounded, int width, int height) {
			this.url = url;
			this.key = key;
			this.view = view;
			this.isThumb = isThumb;
			this.isRounded = isRounded;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			// Skips the work when the view was asked for a different image before this task
			// started.
			if (!key.equals(imageViews.get(view)))
				return;
			final Bitmap bitmap = getBitmap(url, isThumb, isRounded, width, height);
			if (bitmap == null)
				return;
			// Cached even if the view has moved on, so a later request for the same form hits
			// memory.
			memoryCache.put(key, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread, since the view may have been reused while
					// decoding ran.
					if (key.equals(imageViews.get(view)))
						view.setImageBitmap(bitmap);
				}
			});
		}
	}

	/**
	 * From the file cache, downloading into it first when missing. Null when the download or the
	 * decoding fails.
	 */
	private Bitmap getBitmap(String url, boolean isThumb, boolean isRounded, int width, int height) {
		// Named by the md5 of the URL alone, so thumbs, rounded and sized forms all share one
		// download.
		File f = new File(Utils.getCacheDir(), Utils.md5(url));
		try {
			if (!f.exists())
				download(url, f);
			// An explicit size wins, then a thumb's thumbSize; otherwise 0, e.g. a full image with
			// width 0 decodes at its own size.
			int reqWidth = width > 0 && height > 0 ? width : isThumb ? thumbSize : 0;
			int reqHeight = width > 0 && height > 0 ? height : isThumb ? thumbSize : 0;
			Bitmap bitmap = decodeFile(f, reqWidth, reqHeight);
			if (bitmap == null)
				return null;
			if (width > 0 && height > 0)
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			if (isRounded)
				bitmap = Utils.getRoundedCornerBitmap(bitmap, ROUND_PERCENT);
			return bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
			// Deleting the file on any failure stops a partial or undecodable download from being
			// reused on the next request.
			f.delete();
			return null;
		}
	}

	private void download(String url, File f) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 30 seconds each to connect and to wait for data.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(true);
		InputStream is = conn.getInputStream();
		OutputStream os = new FileOutputStream(f);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1)
				os.write(buffer, 0, count);
		} finally {
			os.close();
			is.close();
			conn.disconnect();
		}
	}

	/**
	 * Decodes with the largest power-of-two subsampling that keeps both sides at least the
	 * requested size; a requested size of 0 decodes in full.
	 */
	private Bitmap decodeFile(File f, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int scale = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Reads only the dimensions; no pixels are allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			// For a 1200x800 file and a 200x200 request, scale goes to 2 (600x400), then 4
			// (300x200), and stops before 8 because 150 < 200, giving a 300x200 bitmap.
			while (options.outWidth / (scale * 2) >= reqWidth && options.outHeight / (scale * 2) >= reqHeight)
				scale *= 2;
		}
		// A new Options object so inJustDecodeBounds does not carry over into the real decode.
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), decode);
	}
}
