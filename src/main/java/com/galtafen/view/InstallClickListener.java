package com.galtafen.view;

import android.view.View;

/**
 * Opens the popup's offer and closes the popup.
 */
public class InstallClickListener implements View.OnClickListener {
	private OfferPopupBaseActivity activity;

	InstallClickListener(OfferPopupBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.launch(activity.getApplicationContext());
		activity.finish();
	}
}
