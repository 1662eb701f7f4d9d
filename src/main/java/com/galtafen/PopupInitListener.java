/*
 * Puts off a popup until the SDK has initialised. onInit replays the stored arguments into
 * GaltaFen.showInitializedPopup, while onError removes the progress dialog and reports to the
 * global event listener.
 */
package com.galtafen;

import android.app.Activity;

import com.galtafen.model.GaltaFenAdType;
import com.galtafen.view.animations.GaltaFenAnimation;

/**
 * Shows the requested popup once the SDK is initialised.
 */
class PopupInitListener implements InitListener {
	private Activity activity;
	private GaltaFenAnimation animation;
	private GaltaFenAdType adType;
	private String appId;
	private String clientId;
	private String customParams;
	private String userStatus;
	private String level;
	private boolean incentive;

	PopupInitListener(Activity activity, GaltaFenAnimation animation, GaltaFenAdType adType, String appId, String clientId,
			String customParams, String userStatus, String level, boolean incentive) {
		this.activity = activity;
		this.animation = animation;
		this.adType = adType;
		this.appId = appId;
		this.clientId = clientId;
		this.customParams = customParams;
		this.userStatus = userStatus;
		this.level = level;
		this.incentive = incentive;
	}

	@Override
	public void onInit() {
		// clientId is passed as given, possibly null; nothing at this stage puts a default in its
		// place.
		GaltaFen.showInitializedPopup(activity, animation, adType, appId, clientId, customParams, userStatus, level, incentive);
	}

	@Override
	public void onError(GaltaFenError error) {
		// Nothing after an init failure would dismiss the progress dialog, so it is dismissed here
		// before the error is reported.
		DisplayUtils.hideProgress();
		if (GaltaFen.eventListener != null) {
			GaltaFen.eventListener.onError(error);
		}
	}
}
