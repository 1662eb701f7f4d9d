/*
 * Carries a popup request's arguments across the advertiser-id lookup. It then forwards them, with
 * the id and a resolved client id, to GaltaFen.requestPopup.
 */
package com.galtafen;

import android.app.Activity;

import com.galtafen.model.GaltaFenAdType;
import com.galtafen.view.animations.GaltaFenAnimation;

/**
 * Requests the popup with the advertiser id.
 */
class PopupAdvertiserIdCallback implements AdvertiserIdCallback {
	private Activity activity;
	private String clientId;
	private GaltaFenAnimation animation;
	private GaltaFenAdType adType;
	private String appId;
	private String customParams;
	private String userStatus;
	private String level;
	/**
	 * Passed unchanged to requestPopup; it selects between the incentivised and the
	 * non-incentivised request.
	 */
	private boolean incentive;

	PopupAdvertiserIdCallback(Activity activity, String clientId, GaltaFenAnimation animation, GaltaFenAdType adType, String appId,
			String customParams, String userStatus, String level, boolean incentive) {
		this.activity = activity;
		this.clientId = clientId;
		this.animation = animation;
		this.adType = adType;
		this.appId = appId;
		this.customParams = customParams;
		this.userStatus = userStatus;
		this.level = level;
		this.incentive = incentive;
	}

	@Override
	public void onAdvertiserId(String advertiserId) {
		// The client id is resolved here through getClientIdOrDefault. requestPopup takes clientId
		// before advertiserId, which is the reverse of the count request's order, so mind the
		// order when editing.
		GaltaFen.requestPopup(activity, animation, adType, appId, GaltaFen.getClientIdOrDefault(activity, clientId), advertiserId,
				customParams, userStatus, level, incentive);
	}
}
