package com.galtafen.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links in the popup, and hands other links (the app store's, say) to the app for them.
 */
public class PopupWebViewClient extends WebViewClient {
	private OfferPopupActivity activity;

	PopupWebViewClient(OfferPopupActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http:") || url.startsWith("https:")) {
			return false;
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}
