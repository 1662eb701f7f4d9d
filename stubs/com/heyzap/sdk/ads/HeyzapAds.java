// Stand-in for the HeyZap ads SDK (interstitials): ads show nothing real and report their status.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds {

	public interface OnStatusListener {
		void onShow(String tag);
		void onClick(String tag);
		void onHide(String tag);
		void onFailedToShow(String tag);
		void onAvailable(String tag);
		void onFailedToFetch(String tag);
	}

	static boolean started = false;
	static OnStatusListener listener;

	public static void start(Activity activity) {
		started = true;
	}

	public static void setOnStatusListener(OnStatusListener statusListener) {
		listener = statusListener;
	}
}
