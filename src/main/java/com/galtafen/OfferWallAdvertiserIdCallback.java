/*
 * Last step before the offer wall opens, after the advertiser-id lookup. It takes down the shared
 * progress dialog, resolves the client id and passes everything on to GaltaFen.openOfferWall.
 */
package com.galtafen;

import android.app.Activity;

/**
 * Opens the offer wall with the advertiser id, taking down the progress that showOffers put up.
 */
class OfferWallAdvertiserIdCallback implements AdvertiserIdCallback {
	private Activity activity;
	private String clientId;
	private String appId;
	private String customParams;
	private String userStatus;
	private String level;

	OfferWallAdvertiserIdCallback(Activity activity, String clientId, String appId, String customParams, String userStatus, String level) {
		this.activity = activity;
		this.clientId = clientId;
		this.appId = appId;
		this.customParams = customParams;
		this.userStatus = userStatus;
		this.level = level;
	}

	@Override
	public void onAdvertiserId(String advertiserId) {
		// Dismisses whatever dialog DisplayUtils.showProgress last put up; with none showing, it
		// does nothing.
		DisplayUtils.hideProgress();
		GaltaFen.openOfferWall(activity, appId, customParams, advertiserId, GaltaFen.getClientIdOrDefault(activity, clientId), userStatus, level);
	}
}
