/*
 * A fragment whose view is a WebView loading the fixed DisplayUtils.PRIVACY_URL; it takes no
 * arguments.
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
 * The server's privacy page.
 */
public class PrivacyFragment extends Fragment {

	public static PrivacyFragment newInstance() {
		return new PrivacyFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new WebView is made each time the view is created, so the page loads again whenever
		// the fragment's view is rebuilt.
		WebView page = new WebView(getActivity());
		page.loadUrl(DisplayUtils.PRIVACY_URL);
		return page;
	}
}
