// Stand-in for the InMobi SDK: a full-screen ad that loads locally; showing it opens and dismisses its (empty) screen.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {

	private IMInterstitialListener listener;
	private boolean loaded = false;

	public IMInterstitial(Activity activity, String propertyId) {
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		this.listener = listener;
	}

	public void loadInterstitial() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onInterstitialLoaded(IMInterstitial.this);
				}
			}
		});
	}

	/**
	 * Shows once per load.
	 */
	public void show() {
		if (loaded && listener != null) {
			loaded = false;
			listener.onShowInterstitialScreen(this);
			listener.onDismissInterstitialScreen(this);
		}
	}
}
