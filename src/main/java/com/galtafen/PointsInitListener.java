package com.galtafen;

import android.app.Activity;

import com.galtafen.model.RequestGuard;

/**
 * Requests the points once the SDK is initialised. The points request holds the guard all along,
 * so a failed init releases it.
 */
class PointsInitListener implements InitListener {
	private Activity activity;
	private String appId;
	private String clientId;
	private String secretKey;
	private GaltaFenGetPointsListener pointsListener;

	PointsInitListener(Activity activity, String appId, String clientId, String secretKey, GaltaFenGetPointsListener pointsListener) {
		this.activity = activity;
		this.appId = appId;
		this.clientId = clientId;
		this.secretKey = secretKey;
		this.pointsListener = pointsListener;
	}

	@Override
	public void onInit() {
		RequestGuard.requestPoints(activity, appId, clientId, secretKey, pointsListener);
	}

	@Override
	public void onError(GaltaFenError error) {
		RequestGuard.finish();
		pointsListener.onError(error);
	}
}
