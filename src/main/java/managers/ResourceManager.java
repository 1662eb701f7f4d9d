/*
 * Central static helper for game assets and storage: fonts are created from asset paths on first
 * request and kept in static fields, bitmaps are decoded from assets or absolute paths with an
 * optional sample size, and text files are read and written under external storage. Remote images
 * go through loadBitmap, which puts a placeholder AsyncDrawable on the ImageView and starts a
 * BitmapWorkerTask. That task reads a disk cache keyed by sanitized names, downloads when the
 * entry is missing or older than 12 hours, and stores the result through a background
 * AddToBitmapDiskCacheTask. The ImageView only receives the bitmap if its drawable still points at
 * the same task.
 */
package managers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.e3roid.util.BitmapUtil;
import com.e3roid.util.Debug;

import common.F;

import engine.GameActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * ResourceManager is responsible for loading assets
 * Bitmaps with actual size
 * Bitmaps in different sample size (for lower memory consumption)
 * Fonts used in different parts of the game
 */
public class ResourceManager {

	/**
	 * Created on the first call to getDiskLruImageCache and shared by every cache read and write
	 * afterwards.
	 */
	private static DiskLruImageCache BITMAP_CACHE_DISK;

	private static Bitmap mPlaceHolderBitmap;

	/**
	 * Each font stays null until its getter first runs, then is reused, so GameActivity.instance
	 * must be set before any getter is called.
	 */
	private static Typeface customFont, customFontBold, customSerifFont, customSerifFontBold, customLabelFont;

	public static void clear() {
		// Only asks the runtime for a garbage collection; no cached font, bitmap or cache object
		// is released here.
		System.gc();
	}

	/**
	 * Default font
	 */
	public static Typeface getFont() {
		if (customFont == null) {
			customFont = Typeface.createFromAsset(GameActivity.instance.getAssets(), GameActivity.string("FONT_DEFAULT_LOCATION"));
		}
		return customFont;
	}

	/**
	 * Alternative bold font
	 */
	public static Typeface getBoldFont() {
		if (customFontBold == null) {
			customFontBold = Typeface.createFromAsset(GameActivity.instance.getAssets(), GameActivity.string("FONT_BOLD_LOCATION"));
		}
		return customFontBold;
	}

	public static Typeface getSerifFont() {
		if (customSerifFont == null) {
			customSerifFont = Typeface.createFromAsset(GameActivity.instance.getAssets(), GameActivity.string("FONT_SERIF_LOCATION"));
		}
		return customSerifFont;
	}

	public static Typeface getSerifBoldFont() {
		if (customSerifFontBold == null) {
			customSerifFontBold = Typeface.createFromAsset(GameActivity.instance.getAssets(), GameActivity.string("FONT_SERIF_BOLD_LOCATION"));
		}
		return customSerifFontBold;
	}

	public static Typeface getLabelFont() {
		if (customLabelFont == null) {
			customLabelFont = Typeface.createFromAsset(GameActivity.instance.getAssets(), GameActivity.string("FONT_LABEL_LOCATION"));
		}
		return customLabelFont;
	}

	/**
	 * Resolves a path on external storage, creating missing parent folders
	 */
	private static File getFile(String filepath) {
		// Example: "/save/data/state.txt" loses its leading slash, splits into save, data and
		// state.txt, and resolves to state.txt inside <external storage>/save/data/, which mkdirs
		// creates if missing.
		String fs = Environment.getExternalStorageDirectory().toString();
		while (filepath.startsWith("/")) {
			filepath = filepath.substring(1);
		}
		String dirName = fs + "/";
		String[] folders = filepath.split("\\/");
		String fileName = folders[folders.length - 1];
		for (int i = 0; i < folders.length - 1; i++) {
			dirName += folders[i] + "/";
		}
		File dir = new File(dirName);
		dir.mkdirs();
		return new File(dir, fileName);
	}

	public static String getFileContents(String filepath) {
		String result = null;
		File file = getFile(filepath);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// Bytes are gathered first, so a character split between two reads decodes whole.
				ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int read;
				while ((read = fis.read(buffer)) != -1) {
					fileContent.write(buffer, 0, read);
				}
				// Decodes with the platform default charset; a missing file or any read failure
				// makes the method return null instead.
				return fileContent.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null)
					try {
						fis.close();
					} catch (IOException e) {
					}
			}
		}
		return result;
	}

	public static void writeToFile(String filepath, String content) {
		File file = getFile(filepath);
		// The old file is removed before writing, so the result holds only the new content;
		// errors, including a null content, are printed and not thrown.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content.getBytes());
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * Checks whether asset exists in assets
	 */
	public static boolean assetExists(String pathToFile) {
		try {
			InputStream asset = GameActivity.game.getAssetManager().open(pathToFile);
			// An asset that opens but is empty counts as missing, because at least one byte must
			// be read for true.
			boolean read = asset.read() >= 0;
			asset.close();
			if (read) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Loads a bitmap object from assets in actual size
	 */
	public static Bitmap getAlphaBitmapUnscaled(String file) {
		return BitmapUtil.getAlphaBitmapFromAsset(file);
	}

	/**
	 * Loads a bitmap object from assets in actual size
	 */
	public static Bitmap getBitmapUnscaled(String file) {
		return BitmapUtil.getBitmapFromAsset(file);
	}


	/**
	 * Loads a bitmap with with a reduced sample size and thus reducing required amount of memory
	 */
	public static Bitmap getBitmap(String file, int reqWidth, int reqHeight) {
		return decodeSampledBitmap(false, file, reqWidth, reqHeight);
	}

	public static DiskLruImageCache getDiskLruImageCache() {
		if (BITMAP_CACHE_DISK == null) {
			// Created with 5 * 1024 * 1024 = 5,242,880 as its size argument, PNG format and
			// quality 100.
			BITMAP_CACHE_DISK = new DiskLruImageCache(GameActivity.instance, GameActivity.getAppId(), 5 * 1024 * 1024, Bitmap.CompressFormat.PNG, 100);
		}
		return BITMAP_CACHE_DISK;
	}

	public static void addToBitmapDiskCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null && !bitmap.isRecycled()) {
			// The task is an inner, non-static class, so a throwaway outer instance is needed to
			// construct it.
			AddToBitmapDiskCacheTask task = new ResourceManager().new AddToBitmapDiskCacheTask(key, bitmap);
			F.execute(task);
		}
	}

	// background task to add a bitmap to the disk cache
	class AddToBitmapDiskCacheTask extends AsyncTask<Void, Void, Void> {
		private String key;
		private Bitmap bitmap;

		public AddToBitmapDiskCacheTask(String key, Bitmap bitmap) {
			this.key = key;
			this.bitmap = bitmap;
		}

		@Override
		protected Void doInBackground(Void... v) {
			key = key.toLowerCase();
			// Example: "Img/Logo.PNG" becomes "imglogopng"; getBitmapFromDiskCache applies the
			// same rule, so both sides look up the same entry, and keys that differ only in case
			// or removed characters share one entry.
			key = key.replaceAll("[^a-z0-9_-]", ""); // replace special chars
			DiskLruImageCache cache = getDiskLruImageCache();
			if (cache != null &&  key != null && bitmap != null) {
				cache.put(key, bitmap);
			}
			return null;
		}
	}

	public static Bitmap getBitmapFromDiskCache(String key) {
		Bitmap bitmap = null;
		if (key == null) {
			return null;
		}
		String sanitizedKey = key.toLowerCase().replaceAll("[^a-z0-9_-]", ""); // replace special chars
		DiskLruImageCache cache = getDiskLruImageCache();
		if (cache != null) {
			bitmap = cache.getBitmap(sanitizedKey);
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		return null;
	}

	// loads a bitmap in reduced size
	private static Bitmap decodeSampledBitmap(boolean readOnly, String fileName, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		// With readOnly true nothing is decoded and null is returned.
		if (!readOnly) {
			InputStream is = null;
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888; // other may be RGB_565 (half the resources but lower quality)
			try {
				// A leading slash means an absolute file path; any other name is opened from the
				// assets.
				if (fileName.startsWith("/")) {
					is = new FileInputStream(fileName);
				} else {
					is = GameActivity.game.getAssetManager().open(fileName);
				}
				// Only the image size is read here into options.outWidth and outHeight; no pixels
				// are allocated.
				BitmapFactory.decodeStream(is, null, options);
				// That pass has read the stream, so the image is opened again for the decode.
				is.close();
				is = fileName.startsWith("/") ? new FileInputStream(fileName) : GameActivity.game.getAssetManager().open(fileName);
				// Calculate inSampleSize
				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
				// Decode bitmap with inSampleSize set
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				bitmap = BitmapFactory.decodeStream(is, null, options);
			} catch (Exception e) {
				// Decode failures are logged and the method returns null.
				Debug.e("Failed to load bitmap " + fileName, e);
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
					}
			}
		}
		return bitmap;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Example: an 800x400 image with a 100x100 request is wider than tall, so the factor is
		// round(400 / 100) = 4; an image no bigger than the request keeps factor 1.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	public static void loadBitmap(String url, ImageView imageView) {
		loadBitmap(url, imageView, null);
	}

	public static void loadBitmap(String url, ImageView imageView, String cacheKey) {
		if (url == null) {
			return;
		}
		if (imageView == null) {
			return;
		}
		// Returns false when this view is already loading the same url, so no second task starts.
		if (cancelPotentialWork(url, imageView)) {
			if (mPlaceHolderBitmap == null) {
				// Decoded once with a 1x1 request and then shared by every placeholder drawable.
				mPlaceHolderBitmap = ResourceManager.getBitmap("images/transparent.png", 1, 1);
			}
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			final BitmapDrawable asyncDrawable = new AsyncDrawable(GameActivity.instance.getResources(), mPlaceHolderBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			// A blank key sends only the url, so the task falls back to a key derived from it.
			if (cacheKey == null || cacheKey.trim().equals("")) {
				F.execute(task, url);
			} else {
				F.execute(task, url, cacheKey);
			}
		}
	}

	public static boolean cancelPotentialWork(String fileName, ImageView imageView) {
		boolean result = true;
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			// The url field is set only when doInBackground starts, so a task that has not begun
			// still holds "" and is cancelled by any non-empty url.
			final String bitmapData = bitmapWorkerTask.url;
			// If bitmapData is not yet set or it differs from the new data
			if (!bitmapData.equalsIgnoreCase(fileName)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				result = false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return result;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			// Held weakly so the drawable does not keep a finished or cancelled task alive; a
			// collected task reads back as null.
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	static class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private String url = "";

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			url = urls[0];
			String cacheKey = null;
			if (urls.length > 1) {
				cacheKey = urls[1];
			}
			if (cacheKey == null) {
				// With no key given, the url passed through F.toSHA1 names the cache entry and its
				// timestamp property.
				cacheKey = F.toSHA1(url);
			}
			// cached image expires after 12 hours
			boolean expired = false;
			String dbProperty = "BitmapWorkerTask_" + cacheKey + "_lastUpdate";
			long lastUpdate = F.toLong(GameActivity.dcm.getGameStateProperty(dbProperty), 0);
			long now = F.getYYYYMMDDHHSS();
			// 60 * 60 * 12 = 43,200 seconds; a missing timestamp (0) also counts as expired,
			// forcing a download.
			if (lastUpdate == 0 || F.getSecondsDiff(lastUpdate, now) > 60 * 60 * 12) {
				expired = true;
			}
			Bitmap bmp = null;
			if (cacheKey != null) {
				bmp = ResourceManager.getBitmapFromDiskCache(cacheKey);
			}
			if (bmp == null || bmp.isRecycled() || expired) {
				try {
					InputStream in = new URL(url).openStream();
					bmp = BitmapFactory.decodeStream(in);
					// The timestamp is stored only after decodeStream returns, so a failed open
					// skips it and the next call downloads again.
					GameActivity.dcm.setGameStateProperty(dbProperty, now);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cacheKey != null) {
					// A null result from a failed download is ignored by addToBitmapDiskCache, so
					// nothing is stored.
					ResourceManager.addToBitmapDiskCache(cacheKey, bmp);
				}
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				// A view reused for another url now points at a different task, so a stale result
				// is dropped instead of overwriting the newer image.
				if (this == bitmapWorkerTask && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

}
