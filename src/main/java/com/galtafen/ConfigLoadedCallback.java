package com.galtafen;

import android.content.Context;

import org.json.JSONObject;

/**
 * Takes the loaded config: the SDK counts as initialised and the call that waited goes on.
 */
class ConfigLoadedCallback implements JSONResponseHandler {
	private InitListener initListener;

	ConfigLoadedCallback(Context context, InitListener initListener) {
		this.initListener = initListener;
	}

	@Override
	public void onResponse(JSONObject json) {
		Localisations.load(json.optJSONObject("localisations"));
		GaltaFen.initialized = true;
		initListener.onInit();
	}

	@Override
	public void onError(GaltaFenError error) {
		GaltaFen.initialized = false;
		initListener.onError(GaltaFenError.API_ERROR_FAILED_LOADING_CONFIG);
	}
}
