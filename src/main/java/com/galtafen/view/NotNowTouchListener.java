package com.galtafen.view;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the dialog's notNowButton in the light colour while it is pressed.
 */
public class NotNowTouchListener implements View.OnTouchListener {
	private SponsoredByDialogActivity activity;

	NotNowTouchListener(SponsoredByDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int[] color = null;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			color = SponsoredByDialogActivity.altColor;
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			color = SponsoredByDialogActivity.buttonColor;
		}
		if (color != null) {
			activity.notNowButton.setBackgroundColor(Color.argb(color[0], color[1], color[2], color[3]));
		}
		return false;
	}
}
