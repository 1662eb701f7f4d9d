package com.galtafen.view;

import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;

/**
 * The offer wall's menu pane needs nothing done as it slides.
 */
public class SlidingPanelListener implements SlidingPaneLayout.PanelSlideListener {

	SlidingPanelListener(OfferWallActivity activity) {
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
	}

	@Override
	public void onPanelOpened(View panel) {
	}

	@Override
	public void onPanelClosed(View panel) {
	}
}
