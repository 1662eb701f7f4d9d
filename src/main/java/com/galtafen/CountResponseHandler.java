package com.galtafen;

import android.util.Log;

import org.json.JSONObject;

/**
 * Hands the server's count to the count listener. countType is 1 for popups and 2 for offers.
 */
class CountResponseHandler implements JSONResponseHandler {
	private int countType;
	private GaltaFenCountListener countListener;

	CountResponseHandler(int countType, GaltaFenCountListener countListener) {
		this.countType = countType;
		this.countListener = countListener;
	}

	@Override
	public void onResponse(JSONObject json) {
		int count = json.optInt("count");
		if (GaltaFen.verbose) {
			Log.i(GaltaFen.TAG, (countType == 1 ? "popups: " : "offers: ") + count);
		}
		countListener.onCountRetrieved(count);
	}

	@Override
	public void onError(GaltaFenError error) {
		countListener.onError(error);
	}
}
