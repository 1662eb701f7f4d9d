// Stand-in for the Smaato SOMA SDK: a banner view that loads locally and shows nothing real.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;

public class BannerView extends View implements AdDownloaderInterface {

	private AdSettings adSettings = new AdSettings();
	private ArrayList<AdListenerInterface> listeners = new ArrayList<AdListenerInterface>();
	private boolean autoReload = true;

	public BannerView(Context context) {
		super(context);
	}

	public AdSettings getAdSettings() {
		return adSettings;
	}

	public void setAutoReloadEnabled(boolean enabled) {
		autoReload = enabled;
	}

	public void addAdListener(AdListenerInterface listener) {
		listeners.add(listener);
	}

	/**
	 * A banner needs an ad space; without one the request ends in ERROR. With auto reload on, a
	 * new banner would follow each one; the stand-in loads one either way.
	 */
	public void asyncLoadNewBanner() {
		final BannerStatus status = adSettings.adspaceId > 0 ? BannerStatus.SUCCESS : BannerStatus.ERROR;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (AdListenerInterface listener : listeners) {
					listener.onReceiveAd(BannerView.this, new ReceivedBannerInterface() {
						public BannerStatus getStatus() {
							return status;
						}
					});
				}
			}
		});
	}
}
