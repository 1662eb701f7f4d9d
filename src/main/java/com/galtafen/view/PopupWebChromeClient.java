package com.galtafen.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Closes the popup when its page closes its window.
 */
public class PopupWebChromeClient extends WebChromeClient {
	private OfferPopupActivity activity;

	PopupWebChromeClient(OfferPopupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCloseWindow(WebView window) {
		activity.finish();
	}
}
