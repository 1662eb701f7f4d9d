/*
 * Puts off a count request until the SDK has initialised. onInit replays the stored arguments into
 * GaltaFen.requestAdCount, and onError hands the init failure to the count listener instead.
 */
package com.galtafen;

import android.app.Activity;

import com.galtafen.model.GaltaFenAdType;

/**
 * Requests the count once the SDK is initialised.
 */
class CountInitListener implements InitListener {
	private Activity activity;
	private int countType;
	private GaltaFenAdType adType;
	private String appId;
	private String clientId;
	private String customParams;
	private String userStatus;
	private String level;
	private GaltaFenCountListener countListener;

	CountInitListener(Activity activity, int countType, GaltaFenAdType adType, String appId, String clientId, String customParams,
			String userStatus, String level, GaltaFenCountListener countListener) {
		this.activity = activity;
		this.countType = countType;
		this.adType = adType;
		this.appId = appId;
		this.clientId = clientId;
		this.customParams = customParams;
		this.userStatus = userStatus;
		this.level = level;
		this.countListener = countListener;
	}

	@Override
	public void onInit() {
		// clientId is passed as the caller gave it, possibly null; nothing here puts a default in
		// its place.
		GaltaFen.requestAdCount(activity, countType, adType, appId, clientId, customParams, userStatus, level, countListener);
	}

	@Override
	public void onError(GaltaFenError error) {
		// The count listener may be null, and then an init failure is dropped without any report.
		if (countListener != null) {
			countListener.onError(error);
		}
	}
}
