/*
 * Puts off opening a sponsored-by offer until the SDK has initialised. It holds the ProgressDialog
 * it was given and dismisses it on either outcome before it goes on.
 */
package com.galtafen;

import android.app.Activity;
import android.app.ProgressDialog;

import com.galtafen.model.GaltaFenSponsoredBy;

/**
 * Opens the sponsored-by offer once the SDK is initialised, taking down the progress dialog that
 * showSponsoredBy put up.
 */
class ShowSponsoredByInitListener implements InitListener {
	private ProgressDialog progressDialog;
	private Activity activity;
	private String appId;
	private String clientId;
	private GaltaFenSponsoredBy sponsoredBy;

	ShowSponsoredByInitListener(ProgressDialog progressDialog, Activity activity, String appId, String clientId, GaltaFenSponsoredBy sponsoredBy) {
		this.progressDialog = progressDialog;
		this.activity = activity;
		this.appId = appId;
		this.clientId = clientId;
		this.sponsoredBy = sponsoredBy;
	}

	@Override
	public void onInit() {
		progressDialog.dismiss();
		// No animation is passed; the click url and the ad type's ordinal are what the popup gets.
		GaltaFen.startOfferPopup(activity, null, appId, clientId, sponsoredBy.getClickUrl(), sponsoredBy.getAdType().ordinal());
	}

	@Override
	public void onError(GaltaFenError error) {
		// An init failure ends this flow, so the dialog is dismissed here too; the error goes to
		// the global event listener.
		progressDialog.dismiss();
		if (GaltaFen.eventListener != null) {
			GaltaFen.eventListener.onError(error);
		}
	}
}
