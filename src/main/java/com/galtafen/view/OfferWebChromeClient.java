package com.galtafen.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Closes the offer page when its page closes its window.
 */
public class OfferWebChromeClient extends WebChromeClient {
	private OfferActivity activity;

	OfferWebChromeClient(OfferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCloseWindow(WebView window) {
		activity.finish();
	}
}
