// Stand-in for the Tapjoy SDK (offer wall, videos, pay-per-action): connects locally, shows nothing real; a video played to its end earns its currency.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.HashSet;

public class TapjoyConnect {

	public interface VideoNotifier {
		void videoComplete(String currencyId, int amount);
	}

	/**
	 * What a video earns in its currency.
	 */
	public static final int VIDEO_AMOUNT = 5;

	private static boolean connected = false;
	private static String videoCurrencyId;
	private static VideoNotifier videoNotifier;
	private static boolean videoCached = false;
	private static HashSet<String> completedActions = new HashSet<String>();

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		TapjoyConnectCore.deviceId = androidId != null ? androidId : "";
		connected = true;
	}

	/**
	 * Caches a video that pays in the given currency; the notifier hears when one was watched.
	 */
	public static void cacheVideos(String currencyId, VideoNotifier notifier) {
		if (connected) {
			videoCurrencyId = currencyId;
			videoNotifier = notifier;
			videoCached = true;
		}
	}

	public static boolean isVideoReady() {
		return videoCached;
	}

	/**
	 * Plays the cached video (nothing real), which ends later on the main thread and is replaced
	 * by the next one.
	 */
	public static boolean showVideo() {
		if (!videoCached) {
			return false;
		}
		videoCached = false;
		final VideoNotifier notifier = videoNotifier;
		final String currencyId = videoCurrencyId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				notifier.videoComplete(currencyId, VIDEO_AMOUNT);
				videoCached = connected;
			}
		});
		return true;
	}

	public static boolean showOffers(String currencyId) {
		if (!connected) {
			return false;
		}
		Log.d("Tapjoy", "offer wall shown for currency "+currencyId);
		return true;
	}

	/**
	 * A pay-per-action counts once.
	 */
	public static void actionComplete(String actionId) {
		if (connected && completedActions.add(actionId)) {
			Log.d("Tapjoy", "action completed: "+actionId);
		}
	}

	public static void shutdown() {
		connected = false;
		videoCached = false;
		videoNotifier = null;
	}
}
