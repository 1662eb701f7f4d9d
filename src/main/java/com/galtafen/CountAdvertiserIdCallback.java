/*
 * Carries a count request's arguments across the asynchronous advertiser-id lookup. The
 * constructor stores them, and when the id arrives onAdvertiserId forwards them, together with the
 * id, to GaltaFen.requestCount.
 */
package com.galtafen;

import android.app.Activity;

import com.galtafen.model.GaltaFenAdType;

/**
 * Requests the count with the advertiser id.
 */
class CountAdvertiserIdCallback implements AdvertiserIdCallback {
	private Activity activity;
	private String clientId;
	/**
	 * Passed through unchanged; CountResponseHandler logs a value of 1 as popups and any other
	 * value as offers.
	 */
	private int countType;
	private GaltaFenAdType adType;
	private String appId;
	private String customParams;
	private GaltaFenCountListener countListener;
	private String userStatus;
	private String level;

	CountAdvertiserIdCallback(Activity activity, String clientId, int countType, GaltaFenAdType adType, String appId, String customParams,
			GaltaFenCountListener countListener, String userStatus, String level) {
		this.activity = activity;
		this.clientId = clientId;
		this.countType = countType;
		this.adType = adType;
		this.appId = appId;
		this.customParams = customParams;
		this.countListener = countListener;
		this.userStatus = userStatus;
		this.level = level;
	}

	@Override
	public void onAdvertiserId(String advertiserId) {
		// The client id is resolved only now, at send time, through GaltaFen.getClientIdOrDefault
		// with the activity as context. The arguments here come in a different order from the
		// constructor's, so keep the two in step when either one changes.
		GaltaFen.requestCount(activity, countType, adType, appId, advertiserId, countListener, customParams,
				GaltaFen.getClientIdOrDefault(activity, clientId), userStatus, level);
	}
}
