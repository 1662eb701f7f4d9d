/*
 * Carries a sponsored-by request's arguments across the advertiser-id lookup. It then forwards
 * them, with the id, to GaltaFen.requestSponsoredBy.
 */
package com.galtafen;

import android.app.Activity;

/**
 * Requests the sponsored-by offer with the advertiser id.
 */
class SponsoredByAdvertiserIdCallback implements AdvertiserIdCallback {
	private Activity activity;
	private String clientId;
	private String appId;
	private String customParams;
	private String userStatus;
	private String level;
	private GaltaFenSposnoredByListener sponsoredByListener;
	/**
	 * Passed through unchanged; SponsoredByResponseHandler uses a flag of this name to decide
	 * whether to open the SDK's own dialog.
	 */
	private boolean showDefaultIfNoAdsFound;

	SponsoredByAdvertiserIdCallback(Activity activity, String clientId, String appId, String customParams, String userStatus, String level,
			GaltaFenSposnoredByListener sponsoredByListener, boolean showDefaultIfNoAdsFound) {
		this.activity = activity;
		this.clientId = clientId;
		this.appId = appId;
		this.customParams = customParams;
		this.userStatus = userStatus;
		this.level = level;
		this.sponsoredByListener = sponsoredByListener;
		this.showDefaultIfNoAdsFound = showDefaultIfNoAdsFound;
	}

	@Override
	public void onAdvertiserId(String advertiserId) {
		// clientId is resolved through getClientIdOrDefault at this point. The call's order
		// (advertiserId before userStatus, customParams after level) differs from the
		// constructor's, so keep the two in step when editing.
		GaltaFen.requestSponsoredBy(activity, appId, GaltaFen.getClientIdOrDefault(activity, clientId), advertiserId, userStatus, level,
				customParams, sponsoredByListener, showDefaultIfNoAdsFound);
	}
}
