/*
 * Reports the close through DisplayUtils.trackClose before finishing the activity. Two
 * package-private constructors take the ids from either popup activity type and pass them to one
 * private constructor.
 */
package com.galtafen.view;

import android.app.Activity;
import android.view.View;

import com.galtafen.DisplayUtils;

/**
 * Tells the server the popup was closed, then closes it.
 */
public class CloseClickListener implements View.OnClickListener {
	private Activity activity;
	private String appId;
	private String clientId;

	/**
	 * The ids are copied when the listener is made, so onClick does not see later changes to the
	 * activity's fields.
	 */
	CloseClickListener(OfferPopupActivity activity) {
		this(activity, activity.appId, activity.clientId);
	}

	CloseClickListener(OfferPopupBaseActivity activity) {
		this(activity, activity.appId, activity.clientId);
	}

	private CloseClickListener(Activity activity, String appId, String clientId) {
		this.activity = activity;
		this.appId = appId;
		this.clientId = clientId;
	}

	@Override
	public void onClick(View v) {
		DisplayUtils.trackClose(activity.getApplicationContext(), appId, clientId);
		activity.finish();
	}
}
