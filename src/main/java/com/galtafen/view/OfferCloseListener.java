/*
 * Click handler that only finishes the OfferActivity it holds and ignores the clicked view.
 */
package com.galtafen.view;

import android.view.View;

/**
 * Closes the offer page.
 */
public class OfferCloseListener implements View.OnClickListener {
	private OfferActivity activity;

	OfferCloseListener(OfferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
