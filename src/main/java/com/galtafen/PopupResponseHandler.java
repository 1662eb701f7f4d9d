/*
 * Receives the server's answer to a popup request on the main thread and builds a GaltaFenOffer
 * from it. It then starts the matching popup activity, with the offer, app id and client id as
 * extras, or hands the offer to the web popup. Errors remove the spinner and reach the global
 * event listener.
 */
package com.galtafen;

import android.app.Activity;
import android.content.Intent;

import com.galtafen.model.GaltaFenAdType;
import com.galtafen.model.GaltaFenOffer;
import com.galtafen.view.OfferIncentiveAppDescrptionPopupActivity;
import com.galtafen.view.OfferNonIncentiveAppDescrptionPopupActivity;
import com.galtafen.view.animations.GaltaFenAnimation;

import org.json.JSONObject;

/**
 * Opens the offer the server chose: a non-incentivised offer in its description popup, an
 * incentivised app install in its own, any other incentivised offer in the web popup.
 */
class PopupResponseHandler implements JSONResponseHandler {
	private boolean incentive;
	private Activity activity;
	private String appId;
	private String clientId;
	private GaltaFenAnimation animation;

	PopupResponseHandler(boolean incentive, Activity activity, String appId, String clientId, GaltaFenAnimation animation) {
		this.incentive = incentive;
		this.activity = activity;
		this.appId = appId;
		this.clientId = clientId;
		this.animation = animation;
	}

	@Override
	public void onResponse(JSONObject json) {
		// The spinner comes down before any branch runs, so it is gone whether an activity starts
		// or the web popup opens.
		DisplayUtils.hideProgress();
		// optString turns missing currency fields into empty strings; a missing "offer" object is
		// passed to GaltaFenOffer as null.
		GaltaFenOffer offer = new GaltaFenOffer(json.optJSONObject("offer"), json.optString("singularCurrencyName"),
				json.optString("pluralCurrencyName"), json.optString("currencyImageUrl"));
		Intent intent;
		if (!incentive) {
			intent = new Intent(activity, OfferNonIncentiveAppDescrptionPopupActivity.class);
		} else if (offer.getType() == GaltaFenAdType.APP_INSTALL) {
			intent = new Intent(activity, OfferIncentiveAppDescrptionPopupActivity.class);
		} else {
			// Web-popup path: the offer's url and its type ordinal go to startOfferPopup, and no
			// intent is built, which is why the method returns early.
			GaltaFen.startOfferPopup(activity, animation, appId, clientId, offer.getUrl(), offer.getType().ordinal());
			return;
		}
		// Both description activities receive the same three extras under these keys.
		intent.putExtra("OFFER_EXTRA", offer);
		intent.putExtra("APP_ID_EXTRA", appId);
		intent.putExtra("CLIENT_ID_EXTRA", clientId);
		activity.startActivity(intent);
	}

	@Override
	public void onError(GaltaFenError error) {
		DisplayUtils.hideProgress();
		// An opt-out also shows the opt-out alert, and the event listener is still told of the
		// error afterwards.
		if (error == GaltaFenError.API_ERROR_USER_OPT_OUT) {
			GaltaFen.showOptOutAlert(activity);
		}
		if (GaltaFen.eventListener != null) {
			GaltaFen.eventListener.onError(error);
		}
	}
}
