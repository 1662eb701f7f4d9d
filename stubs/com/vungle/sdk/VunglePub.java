// Stand-in for the Vungle SDK (video ads): videos show nothing real; a shown one ends later, watched in full.
package com.vungle.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {

	public interface EventListener {
		void onVungleAdEnd(boolean watchedInFull);
	}

	private static boolean initialised = false;
	private static boolean paused = false;
	private static boolean adCached = false;
	private static EventListener eventListener;

	public static void init(Context context, String appId) {
		initialised = true;
		adCached = true;
	}

	public static void setEventListener(EventListener listener) {
		eventListener = listener;
	}

	public static boolean isVideoAvailable() {
		return initialised && adCached && !paused;
	}

	/**
	 * Plays the cached ad, which ends on the main thread and is replaced by the next one.
	 */
	public static boolean displayAdvert() {
		if (!isVideoAvailable()) {
			return false;
		}
		adCached = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				adCached = true;
				if (eventListener != null) {
					eventListener.onVungleAdEnd(true);
				}
			}
		});
		return true;
	}

	/**
	 * No ad plays while the app is paused.
	 */
	public static void onPause() {
		paused = true;
	}

	public static void onResume() {
		paused = false;
	}
}
