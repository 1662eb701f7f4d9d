/*
 * Thin static wrappers forwarding to Android's Environment and Context external-storage calls.
 */
package utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Storage helpers for the disk cache.
 */
public class Utils {
	
	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}
	
	/**
	 * Android returns null here when shared storage is unavailable.
	 */
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
