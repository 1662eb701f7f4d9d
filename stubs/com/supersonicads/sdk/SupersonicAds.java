// Stand-in for the SupersonicAds SDK (offer wall and rewarded videos): shows nothing real; a video played to its end credits its reward.
package com.supersonicads.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SupersonicAds {

	public interface VideoListener {
		void onVideoCredited(int credits);
	}

	/**
	 * What a video credits.
	 */
	public static final int VIDEO_CREDITS = 5;

	private static String offerwallAppKey;
	private static String videoAppKey;
	private static VideoListener videoListener;
	private static boolean videoLoaded = false;

	public static void initOfferwall(String appKey) {
		offerwallAppKey = appKey;
	}

	/**
	 * Offers done on the wall are credited by the publisher's server, not through the app.
	 */
	public static boolean showOfferwall() {
		if (offerwallAppKey == null) {
			return false;
		}
		Log.d("SupersonicAds", "offer wall shown for application key "+offerwallAppKey);
		return true;
	}

	public static void initVideos(String appKey, VideoListener listener) {
		videoAppKey = appKey;
		videoListener = listener;
		videoLoaded = true;
	}

	public static boolean isVideoAvailable() {
		return videoAppKey != null && videoLoaded;
	}

	/**
	 * Plays the loaded video (nothing real), which ends on the main thread with its credits; the
	 * next one is loaded then.
	 */
	public static boolean showVideo() {
		if (!isVideoAvailable()) {
			return false;
		}
		videoLoaded = false;
		final VideoListener listener = videoListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				videoLoaded = true;
				listener.onVideoCredited(VIDEO_CREDITS);
			}
		});
		return true;
	}

	public static void release() {
		offerwallAppKey = null;
		videoAppKey = null;
		videoListener = null;
		videoLoaded = false;
	}
}
