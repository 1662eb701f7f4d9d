/*
 * Swaps the touched view's background between two shared colour arrays of
 * SponsoredByDialogActivity, one for press and one for release.
 */
package com.galtafen.view;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the dialog's button in the light colour while it is pressed.
 */
public class OkTouchListener implements View.OnTouchListener {
	OkTouchListener(SponsoredByDialogActivity activity) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Other actions such as MOVE leave color null, so the background changes only on down, up
		// and cancel.
		int[] color = null;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			color = SponsoredByDialogActivity.altColor;
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			color = SponsoredByDialogActivity.buttonColor;
		}
		if (color != null) {
			// Each array is read as alpha, red, green, blue, in that order.
			v.setBackgroundColor(Color.argb(color[0], color[1], color[2], color[3]));
		}
		// Returning false leaves the event unconsumed, so the view's click handling still runs.
		return false;
	}
}
