/*
 * Click handler that passes the activity's own offer field to its openOffer, reading the field at
 * tap time.
 */
package com.galtafen.view;

import android.view.View;

/**
 * Opens the described offer's page.
 */
public class OpenOfferListener implements View.OnClickListener {
	private OfferDescriptionActivity activity;

	OpenOfferListener(OfferDescriptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openOffer(activity.offer);
	}
}
