/*
 * Shows the support page in a WebView whose URL is built from the app and client ids that
 * newInstance stores in the fragment arguments.
 */
package com.galtafen.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galtafen.DisplayUtils;

/**
 * The server's support page for the app and client.
 */
public class SupportFragment extends Fragment {

	/**
	 * Use this factory rather than the constructor, because onCreateView reads these arguments and
	 * getArguments() is null without them.
	 */
	public static SupportFragment newInstance(String appId, String clientId) {
		Bundle args = new Bundle();
		args.putString("APP_ID_EXTRA", appId);
		args.putString("CLIENT_ID_EXTRA", clientId);
		SupportFragment fragment = new SupportFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView page = new WebView(getActivity());
		// Only the base URL and the two ids are passed to getFinalAdRequestUrl; every other slot
		// is null.
		page.loadUrl(DisplayUtils.getFinalAdRequestUrl(DisplayUtils.SUPPORT_URL, null, getArguments().getString("APP_ID_EXTRA"),
				getArguments().getString("CLIENT_ID_EXTRA"), null, null, null, null, null));
		return page;
	}
}
