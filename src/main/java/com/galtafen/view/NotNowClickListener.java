package com.galtafen.view;

import android.view.View;

import com.galtafen.DisplayUtils;

/**
 * Declines the sponsor: tells the server the dialog was closed and closes it.
 */
public class NotNowClickListener implements View.OnClickListener {
	private SponsoredByDialogActivity activity;

	NotNowClickListener(SponsoredByDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DisplayUtils.trackClose(activity.getApplicationContext(), activity.appId, activity.clientId);
		activity.finish();
	}
}
