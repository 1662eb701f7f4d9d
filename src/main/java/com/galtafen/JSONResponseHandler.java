package com.galtafen;

import org.json.JSONObject;

/**
 * Receives the answer of NetworkUtils.doGetJSON on the main thread: the JSON, or the error it
 * names, or API_ERROR_SERVER when the request failed.
 */
public interface JSONResponseHandler {
	public void onResponse(JSONObject json);
	public void onError(GaltaFenError error);
}
