/*
 * On click, passes the dialog's stored app id, client id, custom params, usrStat, level and
 * sponsor to GaltaFen.showSponsoredBy, then finishes the dialog.
 */
package com.galtafen.view;

import android.view.View;

import com.galtafen.GaltaFen;

/**
 * Accepts the sponsor: opens its offer and closes the dialog.
 */
public class OkClickListener implements View.OnClickListener {
	private SponsoredByDialogActivity activity;

	OkClickListener(SponsoredByDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GaltaFen.showSponsoredBy(activity, activity.appId, activity.clientId, activity.customParams, activity.usrStat, activity.level,
				activity.sponsor);
		activity.finish();
	}
}
