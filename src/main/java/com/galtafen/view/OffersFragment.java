/*
 * Shows a MENU button above a scrolling list of offers. newInstance stores the request parameters
 * in the fragment arguments. onCreateView builds an empty list and calls refreshOffers, which
 * builds the offers URL from those arguments and fetches JSON. A response is drawn by showOffers
 * only while the fragment still has an activity, and errors go to the SDK's event listener when
 * one is set. Each row shows an icon loaded in the background and the title with its credits, and
 * a tap passes the offer and the row's on-screen centre to OfferWallActivity.
 */
package com.galtafen.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtafen.DisplayUtils;
import com.galtafen.GaltaFen;
import com.galtafen.GaltaFenError;
import com.galtafen.JSONResponseHandler;
import com.galtafen.NetworkUtils;
import com.galtafen.imaging.ImageLoader;
import com.galtafen.model.GaltaFenOffer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * The offer wall's list of offers, fetched from the server; a tap on an offer goes to the wall.
 */
public class OffersFragment extends Fragment {
	/**
	 * Created in onCreateView and refilled on each response; showOffers clears it first, so
	 * repeated refreshes do not stack rows.
	 */
	private LinearLayout list;

	/**
	 * These keys must match the ones read in refreshOffers; any value may be null, since a Bundle
	 * stores nulls.
	 */
	public static OffersFragment newInstance(String appId, String clientId, String advertiserId, String customParams, String usrStat, String level) {
		Bundle args = new Bundle();
		args.putString("APP_ID_EXTRA", appId);
		args.putString("CLIENT_ID_EXTRA", clientId);
		args.putString("ADVERTISER_ID_EXTRA", advertiserId);
		args.putString("CUSTOM_PARAMS_EXTRA", customParams);
		args.putString("USR_STAT_EXTRA", usrStat);
		args.putString("LEVEL_EXTRA", level);
		OffersFragment fragment = new OffersFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		Button menuButton = new Button(getActivity());
		menuButton.setText("MENU");
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OfferWallCallbacks) getActivity()).onClickedMenuIcon();
			}
		});
		list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(list);
		layout.addView(menuButton);
		// A height of 0 with weight 1 gives the scroll view all the height left below the menu
		// button.
		layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		refreshOffers();
		return layout;
	}

	/**
	 * Fetches the offers again and shows them.
	 */
	void refreshOffers() {
		Bundle args = getArguments();
		// The arguments follow getFinalAdRequestUrl's parameter order; swapping two String
		// arguments still compiles but sends the wrong values.
		String url = DisplayUtils.getFinalAdRequestUrl(DisplayUtils.OFFERS_URL, null, args.getString("APP_ID_EXTRA"),
				args.getString("CLIENT_ID_EXTRA"), args.getString("ADVERTISER_ID_EXTRA"), args.getString("USR_STAT_EXTRA"),
				args.getString("LEVEL_EXTRA"), args.getString("CUSTOM_PARAMS_EXTRA"), null);
		NetworkUtils.doGetJSON(getActivity(), url, new JSONResponseHandler() {
			@Override
			public void onResponse(JSONObject json) {
				// A null activity means the fragment was detached before the answer came, so the
				// response is dropped instead of building views without a context.
				if (getActivity() != null) {
					showOffers(json);
				}
			}

			@Override
			public void onError(GaltaFenError error) {
				// With no event listener set, a failed fetch shows nothing and the list stays as
				// it was, which is empty on the first load.
				if (GaltaFen.getEventListener() != null) {
					GaltaFen.getEventListener().onError(error);
				}
			}
		});
	}

	private void showOffers(JSONObject json) {
		list.removeAllViews();
		JSONArray offers = json.optJSONArray("offers");
		// A missing or empty offers array shows a single "No offers" line instead of a blank list.
		if (offers == null || offers.length() == 0) {
			TextView empty = new TextView(getActivity());
			empty.setText("No offers");
			list.addView(empty);
			return;
		}
		DecimalFormat format = new DecimalFormat();
		// 48 dp in pixels; row padding and the text gap are a quarter of it, so density 0.75 gives
		// a 36 px icon and 9 px padding.
		int iconSize = (int) (48 * DisplayUtils.density);
		for (int i = 0; i < offers.length(); i++) {
			// The currency names and image URL come from the top level of the response and are
			// shared by every offer.
			final GaltaFenOffer offer = new GaltaFenOffer(offers.optJSONObject(i), json.optString("singularCurrencyName"),
					json.optString("pluralCurrencyName"), json.optString("currencyImageUrl"));
			LinearLayout row = new LinearLayout(getActivity());
			row.setPadding(iconSize / 4, iconSize / 4, iconSize / 4, iconSize / 4);
			ImageView icon = new ImageView(getActivity());
			// A placeholder of 0 sets no placeholder, and a null callback runs nothing after the
			// image loads.
			ImageLoader.loadImage(icon, offer.getSquareImageUrl(), 0, null);
			TextView text = new TextView(getActivity());
			text.setTextColor(Color.BLACK);
			text.setPadding(iconSize / 4, 0, 0, 0);
			// DecimalFormat uses the default locale's pattern, so for example 1500.0 credits show
			// as "1,500" in a US locale.
			text.setText(offer.getTitle() + "\n" + format.format(offer.getCredits()) + " " + offer.getCreditsName());
			row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
			row.addView(text);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's top-left on screen plus half its size gives its centre; a 720x96
					// px row at (0, 400) yields (360, 448).
					int[] touchPoint = new int[2];
					v.getLocationOnScreen(touchPoint);
					touchPoint[0] += v.getWidth() / 2;
					touchPoint[1] += v.getHeight() / 2;
					((OfferWallActivity) getActivity()).offerClicked(offer, touchPoint);
				}
			});
			list.addView(row);
		}
	}
}
