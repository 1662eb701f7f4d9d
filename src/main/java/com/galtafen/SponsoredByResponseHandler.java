/*
 * Turns the server's sponsored-by answer into a GaltaFenSponsoredBy on the main thread. It gives
 * the offer to the caller's listener when there is one, and opens the default dialog when the flag
 * is set. Errors only hide the spinner and go to that listener.
 */
package com.galtafen;

import android.app.Activity;

import com.galtafen.model.GaltaFenOffer;
import com.galtafen.model.GaltaFenSponsoredBy;

import org.json.JSONObject;

/**
 * Hands the sponsored-by offer to the listener and, when asked to, shows the SDK's own dialog
 * for it.
 */
class SponsoredByResponseHandler implements JSONResponseHandler {
	private boolean showDefaultIfNoAdsFound;
	private Activity activity;
	private String appId;
	private String clientId;
	private String customParams;
	private String userStatus;
	private String level;
	private GaltaFenSposnoredByListener sponsoredByListener;

	SponsoredByResponseHandler(boolean showDefaultIfNoAdsFound, Activity activity, String appId, String clientId, String customParams,
			String userStatus, String level, GaltaFenSposnoredByListener sponsoredByListener) {
		this.showDefaultIfNoAdsFound = showDefaultIfNoAdsFound;
		this.activity = activity;
		this.appId = appId;
		this.clientId = clientId;
		this.customParams = customParams;
		this.userStatus = userStatus;
		this.level = level;
		this.sponsoredByListener = sponsoredByListener;
	}

	@Override
	public void onResponse(JSONObject json) {
		// The spinner is removed first, so it is gone before the listener or the dialog runs.
		DisplayUtils.hideProgress();
		// optString turns missing currency fields into empty strings, and the offer object is null
		// when the answer has none.
		GaltaFenSponsoredBy sponsoredBy = new GaltaFenSponsoredBy(new GaltaFenOffer(json.optJSONObject("offer"),
				json.optString("singularCurrencyName"), json.optString("pluralCurrencyName"), json.optString("currencyImageUrl")));
		if (sponsoredByListener != null) {
			sponsoredByListener.onSponsoredByRetrieved(sponsoredBy);
		}
		// The flag alone decides; the dialog opens even when a listener was also given the offer.
		if (showDefaultIfNoAdsFound) {
			GaltaFen.openDefaultSponsoredByDialog(activity, appId, clientId, customParams, userStatus, level, sponsoredBy);
		}
	}

	@Override
	public void onError(GaltaFenError error) {
		// On error no dialog opens and the global event listener is not told; a null sponsored-by
		// listener drops the error.
		DisplayUtils.hideProgress();
		if (sponsoredByListener != null) {
			sponsoredByListener.onError(error);
		}
	}
}
