// Stand-in for the HeyZap ads SDK: an interstitial shows its (empty) screen and hides it; before start() it fails to show.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {

	private static final String TAG = "default";

	public static void display(Activity activity) {
		HeyzapAds.OnStatusListener listener = HeyzapAds.listener;
		if (listener == null) {
			return;
		}
		if (!HeyzapAds.started) {
			listener.onFailedToShow(TAG);
		} else {
			listener.onShow(TAG);
			listener.onHide(TAG);
		}
	}
}
