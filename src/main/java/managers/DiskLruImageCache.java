package managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import common.F;

import engine.GameActivity;
import engine.MetaData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import utils.Utils;

/**
 * Handles saving and retrieving images on the disk cache. Uses the DiskLruCache library.
 */
public class DiskLruImageCache
{
	private static final String TAG = DiskLruImageCache.class.getSimpleName();
	private DiskLruCache mDiskCache;
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
	private int mCompressQuality = 70;
	private static final int VALUE_COUNT = 1;
	private static String suffix;

	/**
	 * Constructor.
	 * @param context
	 * @param uniqueName
	 * @param diskCacheSize
	 * @param compressFormat
	 * @param quality
	 */
	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality)
	{
		try
		{
			final File diskCacheDir = getDiskCacheDir(context, uniqueName);
			// The hash of the app version is passed as the cache version, so a different app version
			// starts with an empty cache. Each entry holds one value, at index 0.
			mDiskCache = DiskLruCache.open(diskCacheDir, GameActivity.getVersion().hashCode(), VALUE_COUNT, diskCacheSize);
			mCompressFormat = compressFormat;
			mCompressQuality = quality;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		String locale = GameActivity.instance.getActiveLocale();
		// The suffix is static, so the screen size and locale of the last constructed instance
		// apply to every instance. Entries for other sizes or locales get different keys.
		suffix = "_" + MetaData.getScreenWidthPixels(GameActivity.instance) + "x" + MetaData.getScreenHeightPixels(GameActivity.instance) + "_" + locale.toLowerCase();
	}

	/**
	 * Return proper path for cach directory
	 * @param context
	 * @param uniqueName
	 * @return
	 */
	private File getDiskCacheDir(Context context, String uniqueName)
	{
		// Check if media is mounted or storage is built-in, if so, try and use external cache dir;
		// otherwise use internal cache dir
		final boolean externalStorageAvailable = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Utils.isExternalStorageRemovable()) && Utils.getExternalCacheDir(context) != null;
		// Falls back to the internal cache directory when no usable external one exists.
		final String cachePath = externalStorageAvailable ? Utils.getExternalCacheDir(context).getPath() : context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	//////////////////////////////////////////////////////////////////
	// Store and Retrieve From Cache
	//////////////////////////////////////////////////////////////////

	/**
	 * Add a bitmap to the cache.
	 * @param key
	 * @param data
	 */
	public void put(String key, Bitmap data)
	{
		// Add suffix
		if (!key.endsWith(suffix))
			key = key + suffix;
		
		DiskLruCache.Editor editor = null;
		try
		{
			// A null editor means the entry cannot be edited now, and the bitmap is not stored.
			editor = mDiskCache.edit(key);
			if (editor == null)
			{
				return;
			}

			if (writeBitmapToFile(data, editor))
			{
				mDiskCache.flush();
				editor.commit();
			}
			else
			{
				// Aborting keeps a failed write from leaving an entry behind.
				editor.abort();
				F.debug(TAG, "ERROR on: image put on disk cache " + key);
			}

		}
		catch (Exception e)
		{
			// Any failure aborts the open edit, and errors from the abort itself are ignored.
			F.debug(e);
			try
			{
				if (editor != null)
					editor.abort();
			}
			catch (Exception ignored)
			{
			}
		}

	}

	/**
	 * Writes bitmap to a cach file
	 * @param bitmap
	 * @param editor
	 * @return True if bitmap was written
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException, FileNotFoundException
	{
		boolean bitmapWritten = false;
		// A null or recycled bitmap writes nothing and returns false, which makes put abort.
		if (bitmap != null && !bitmap.isRecycled())
		{
			OutputStream out = null;
			try
			{
				out = new BufferedOutputStream(editor.newOutputStream(0), 8192);
				// Quality has no effect for PNG. False means compression failed.
				bitmapWritten = bitmap.compress(mCompressFormat, mCompressQuality, out);
			}
			finally
			{
				if (out != null)
				{
					out.close();
				}
			}
		}
		return bitmapWritten;
	}

    /**
     *
     * @param key The cache key, the screen size and locale suffix is added if missing.
     * @return The bitmap stored in the cache for the given key.
     */
	public Bitmap getBitmap(String key)
	{
		// Add suffix
		if (!key.endsWith(suffix))
			key = key + suffix;
		
		Bitmap bitmap = null;
		DiskLruCache.Snapshot snapshot = null;
		try
		{
			snapshot = mDiskCache.get(key);
			if (snapshot != null)
			{
				final InputStream inputStream = snapshot.getInputStream(0);
				if (inputStream != null)
				{
					final BufferedInputStream buffIn = new BufferedInputStream(inputStream, 8192);
					// Undecodable data yields null.
					bitmap = BitmapFactory.decodeStream(buffIn);
					inputStream.close();
				}
			}
			else
				return null;
		}
		catch (Exception e)
		{
			// Return whatever was decoded so far
		}
		finally
		{
			// The snapshot is closed on every path, including the early null return.
			if (snapshot != null)
				snapshot.close();
		}
		
		return bitmap;
	}

	/**
	 * Return true if Snapshot actually exists
	 * @param key
	 * @return
	 */
	public boolean containsKey(String key)
	{
		// Add suffix
		if (!key.endsWith(suffix))
			key = key + suffix;
		
		boolean contained = false;
		DiskLruCache.Snapshot snapshot = null;
		try
		{
			snapshot = mDiskCache.get(key);
			contained = snapshot != null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (snapshot != null)
			{
				snapshot.close();
			}
		}

		return contained;
	}

	/**
	 * Clear disk cache
	 */
	public void clearCache()
	{
		try
		{
			mDiskCache.delete();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Return the cache folder
	 * @return
	 */
	public File getCacheFolder()
	{
		return mDiskCache.getDirectory();
	}
}
