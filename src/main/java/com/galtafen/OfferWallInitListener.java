/*
 * Puts off opening the offer wall until the SDK has initialised, then replays the stored arguments
 * into GaltaFen.startOfferWall.
 */
package com.galtafen;

import android.app.Activity;

/**
 * Opens the offer wall once the SDK is initialised.
 */
class OfferWallInitListener implements InitListener {
	private Activity activity;
	private String appId;
	private String clientId;
	private String customParams;
	private String userStatus;
	private String level;

	OfferWallInitListener(Activity activity, String appId, String clientId, String customParams, String userStatus, String level) {
		this.activity = activity;
		this.appId = appId;
		this.clientId = clientId;
		this.customParams = customParams;
		this.userStatus = userStatus;
		this.level = level;
	}

	@Override
	public void onInit() {
		GaltaFen.startOfferWall(activity, appId, clientId, customParams, userStatus, level);
	}

	@Override
	public void onError(GaltaFenError error) {
		// After an init failure no further step runs in this flow, so the progress dialog is taken
		// down here. The error goes to the global GaltaFen.eventListener, not to a listener of
		// this call.
		DisplayUtils.hideProgress();
		if (GaltaFen.eventListener != null) {
			GaltaFen.eventListener.onError(error);
		}
	}
}
