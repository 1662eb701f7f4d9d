// Stand-in for the InMobi SDK: a banner view that loads locally and shows nothing real.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class IMBanner extends View {

	private IMBannerListener listener;

	public IMBanner(Activity activity, String propertyId, int adSize) {
		super(activity);
	}

	public void setIMBannerListener(IMBannerListener listener) {
		this.listener = listener;
	}

	public void loadBanner() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onBannerRequestSucceeded(IMBanner.this);
				}
			}
		});
	}
}
