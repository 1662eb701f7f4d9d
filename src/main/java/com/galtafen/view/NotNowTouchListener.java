package com.galtafen.view;

/**
 * Shows the dialog's notNowButton in the light colour while it is pressed.
 */
public class NotNowTouchListener extends OkTouchListener {

	NotNowTouchListener(SponsoredByDialogActivity activity) {
		super(activity);
	}
}
