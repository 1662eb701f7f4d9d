/*
 * Puts off a sponsored-by request until the SDK has initialised. onInit moves on to the
 * advertiser-id step, while onError removes the spinner and reports to the caller's listener.
 */
package com.galtafen;

import android.app.Activity;

/**
 * Requests the sponsored-by offer once the SDK is initialised.
 */
class SponsoredByInitListener implements InitListener {
	private Activity activity;
	private String appId;
	private String clientId;
	private String customParams;
	private String userStatus;
	private String level;
	private GaltaFenSposnoredByListener sponsoredByListener;
	private boolean showDefaultIfNoAdsFound;

	SponsoredByInitListener(Activity activity, String appId, String clientId, String customParams, String userStatus, String level,
			GaltaFenSposnoredByListener sponsoredByListener, boolean showDefaultIfNoAdsFound) {
		this.activity = activity;
		this.appId = appId;
		this.clientId = clientId;
		this.customParams = customParams;
		this.userStatus = userStatus;
		this.level = level;
		this.sponsoredByListener = sponsoredByListener;
		this.showDefaultIfNoAdsFound = showDefaultIfNoAdsFound;
	}

	@Override
	public void onInit() {
		// Goes on to GaltaFen.requestAdvertiserId with the raw client id, which is not resolved at
		// this stage.
		GaltaFen.requestAdvertiserId(activity, appId, clientId, customParams, userStatus, level, sponsoredByListener, showDefaultIfNoAdsFound);
	}

	@Override
	public void onError(GaltaFenError error) {
		// An init failure ends this flow, so the spinner is dismissed here; with a null listener
		// the error is dropped.
		DisplayUtils.hideProgress();
		if (sponsoredByListener != null) {
			sponsoredByListener.onError(error);
		}
	}
}
