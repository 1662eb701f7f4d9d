/*
 * Animation callback that acts only when the animation ends, by making the popup activity's
 * closeButton visible; start and repeat do nothing.
 */
package com.galtafen.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the popup's close button once the popup has turned in.
 */
public class RotateAnimationListener implements Animation.AnimationListener {
	private OfferPopupActivity activity;

	RotateAnimationListener(OfferPopupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// closeButton is read from the activity at this moment, so it must exist before the
		// animation ends.
		activity.closeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
