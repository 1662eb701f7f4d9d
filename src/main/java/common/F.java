/*
 * Static helpers for the game, mostly independent of each other. The time-stamp methods share one
 * path: toMillis turns a yyyyMMddHHmmss long into milliseconds, the arithmetic is done there, and
 * toStamp turns the result back, both in the device's local time zone through Calendar. The parse
 * helpers give the default on any exception, a null string included, since trim then throws.
 * showToast and setFacebookProfilePicture rely on GameActivity's static instance and strings.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import engine.GameActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Small static helpers: logging, parsing with defaults, number and time texts, yyyyMMddHHmmss
 * time stamps (as long, e.g. 20140131235959), bitmaps and views.
 */
public class F {
	private static final String TAG = "F";
	private static final Random random = new Random();
	
	public static void debug(String text) {
		// A null text is logged as the word null.
		Log.d(TAG, String.valueOf(text));
	}
	
	public static void debug(String tag, String text) {
		Log.d(tag, String.valueOf(text));
	}
	
	public static void debug(Throwable e) {
		Log.d(TAG, Log.getStackTraceString(e));
	}
	
	public static int toInt(String s, int defaultValue) {
		try {
			// trim lets padded text such as " 42 " parse; empty or non-numeric text lands in the
			// catch.
			return Integer.parseInt(s.trim());
		}
		catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * Boxed overload, so null can be passed as the default; a plain int default picks the int
	 * version.
	 */
	public static Integer toInt(String s, Integer defaultValue) {
		try {
			return Integer.valueOf(s.trim());
		}
		catch (Exception e) {
			return defaultValue;
		}
	}
	
	public static long toLong(String s, long defaultValue) {
		try {
			return Long.parseLong(s.trim());
		}
		catch (Exception e) {
			return defaultValue;
		}
	}
	
	public static double toDouble(String s, double defaultValue) {
		try {
			return Double.parseDouble(s.trim());
		}
		catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * Groups the digits (1,234,567); the short form of the HUD gives thousands ("123K") from
	 * 100,000 and millions ("123M") from 100,000,000.
	 */
	public static String numberFormat(long n, boolean shortForm) {
		String suffix = "";
		// Millions are tested first, and the division truncates: 123,456,789 gives 123M, 100,000
		// gives 100K and 99,999 stays 99,999.
		if (shortForm && Math.abs(n) >= 100000000L) {
			n = n / 1000000L;
			suffix = "M";
		}
		else if (shortForm && Math.abs(n) >= 100000L) {
			n = n / 1000L;
			suffix = "K";
		}
		// Locale.US keeps the comma grouping whatever the device's locale.
		return String.format(Locale.US, "%,d", n) + suffix;
	}
	
	/** Countdown text: "1d 02h", "1:02:03" or "2:03"; negative times count as 0. */
	public static String timeFormat(long seconds) {
		seconds = Math.max(0, seconds);
		long days = seconds / 86400;
		long hours = (seconds % 86400) / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		// 93784 seconds give 1d 02h and 3723 give 1:02:03; under an hour only minutes and seconds
		// show.
		if (days > 0) return String.format(Locale.US, "%dd %02dh", days, hours);
		if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		return String.format(Locale.US, "%d:%02d", minutes, secs);
	}
	
	public static long getYYYYMMDDHHSS() {
		return toStamp(System.currentTimeMillis());
	}
	
	public static long getYYYYMMDDHHSS(int secondsFromNow) {
		return toStamp(System.currentTimeMillis() + secondsFromNow * 1000L);
	}
	
	public static long getYYYYMMDD() {
		// Dropping the six time digits leaves yyyyMMdd: 20140131235959 gives 20140131.
		return getYYYYMMDDHHSS() / 1000000L;
	}
	
	/** Seconds from one stamp to the other (negative when to lies before from). */
	public static long getSecondsDiff(long from, long to) {
		// Working in milliseconds makes month and day borders count right: 20140131235959 to
		// 20140201000001 is 2 seconds.
		return (toMillis(to) - toMillis(from)) / 1000;
	}
	
	public static long reduceSeconds(long stamp, int seconds) {
		return toStamp(toMillis(stamp) - seconds * 1000L);
	}
	
	/** The local time of a yyyyMMddHHmmss stamp; out-of-range parts (a 0 stamp) roll over. */
	static long toMillis(long stamp) {
		Calendar calendar = Calendar.getInstance();
		// clear drops the milliseconds and other fields left over from the current time, so equal
		// stamps give equal results.
		calendar.clear();
		// Calendar months start at 0, hence the -1: 20140131235959 splits into 2014, 0, 31, 23,
		// 59, 59.
		calendar.set((int) (stamp / 10000000000L), (int) (stamp / 100000000L % 100) - 1, (int) (stamp / 1000000L % 100),
				(int) (stamp / 10000L % 100), (int) (stamp / 100L % 100), (int) (stamp % 100));
		return calendar.getTimeInMillis();
	}
	
	static long toStamp(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Month +1 undoes Calendar's 0-based month, and each part is shifted into its decimal
		// place, the reverse of toMillis.
		return c.get(Calendar.YEAR) * 10000000000L + (c.get(Calendar.MONTH) + 1) * 100000000L + c.get(Calendar.DAY_OF_MONTH) * 1000000L
				+ c.get(Calendar.HOUR_OF_DAY) * 10000L + c.get(Calendar.MINUTE) * 100L + c.get(Calendar.SECOND);
	}
	
	/** Both bounds included. */
	public static int getRandom(int min, int max) {
		// nextInt excludes its bound, hence the +1: getRandom(1, 6) gives 1 to 6, and max below
		// min makes nextInt throw.
		return min + random.nextInt(max - min + 1);
	}
	
	public static ArrayList<String> toArrayList(String[] array) {
		ArrayList<String> result = new ArrayList<String>();
		for (String s : array) result.add(s);
		return result;
	}
	
	public static String toString(ArrayList<String> list, String separator) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			// The separator goes only between items; an empty list gives an empty string.
			if (i > 0) result.append(separator);
			result.append(list.get(i));
		}
		return result.toString();
	}
	
	public static String capitalizeFirstLetter(String s) {
		if (s == null || s.length() == 0) return s;
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}
	
	public static Bitmap createTransparentImage(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}
	
	/** Flips the bitmap horizontally. */
	public static Bitmap mirrorImage(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// A scale of -1 on x flips left to right; createBitmap returns a new bitmap, unfiltered.
		matrix.preScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
	}
	
	public static void enableHardwareRendering(View view) {
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}
	
	public static void disableHardwareRendering(View view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	/** Runs the task on the thread pool, so several tasks run side by side. */
	@SafeVarargs
	public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
	
	/** Loads the picture of a Facebook user from the address FACEBOOK_PICTURE_URL names. */
	public static void setFacebookProfilePicture(ImageView view, String facebookId) {
		ImageLoader.getInstance().displayImage(GameActivity.string("FACEBOOK_PICTURE_URL", facebookId), view);
	}
	
	public static void showToast(final String text) {
		// Toasts must be shown from the UI thread, so this may be called from any thread.
		GameActivity.executeOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(GameActivity.instance, text, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public static String toSHA1(String text) {
		try {
			StringBuilder result = new StringBuilder();
			// %02x keeps leading zeros, so the 20-byte digest always gives 40 hex characters.
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")))
				result.append(String.format("%02x", b));
			return result.toString();
		}
		catch (Exception e) {
			debug(e);
			// If hashing fails, the text comes back unchanged.
			return text;
		}
	}
}
