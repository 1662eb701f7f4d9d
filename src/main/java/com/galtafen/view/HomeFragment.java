/*
 * Builds a vertical column of plain buttons, one per entry in items, and forwards each tap to the
 * host activity through OfferWallCallbacks.onClickedMenuItem with that entry's text.
 */
package com.galtafen.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The offer wall's menu.
 */
public class HomeFragment extends Fragment {
	/**
	 * Each string is both the button label and the name sent to onClickedMenuItem, so renaming one
	 * changes what the wall receives.
	 */
	private static final String[] items = {"OFFERS", "SUPPORT", "TERMS", "PRIVACY"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout menu = new LinearLayout(getActivity());
		menu.setOrientation(LinearLayout.VERTICAL);
		for (final String item : items) {
			Button button = new Button(getActivity());
			button.setText(item);
			button.setTextColor(Color.BLACK);
			// The activity is cast only when a button is tapped, so a host that does not implement
			// OfferWallCallbacks fails then with ClassCastException.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OfferWallCallbacks) getActivity()).onClickedMenuItem(item);
				}
			});
			menu.addView(button);
		}
		return menu;
	}
}
