/*
 * Click handler that only finishes the OfferDescriptionActivity it was given and ignores the
 * clicked view.
 */
package com.galtafen.view;

import android.view.View;

/**
 * Closes the offer description.
 */
public class DismissListener implements View.OnClickListener {
	private OfferDescriptionActivity activity;

	DismissListener(OfferDescriptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
