package com.galtafen.model;

import android.app.Activity;
import android.net.Uri;

import com.galtafen.DisplayUtils;
import com.galtafen.GaltaFenError;
import com.galtafen.GaltaFenGetPointsListener;
import com.galtafen.JSONResponseHandler;
import com.galtafen.NetworkUtils;

import org.json.JSONObject;

/**
 * Lets one points request run at a time, and sends it.
 */
public class RequestGuard {
	public static boolean running = false;

	public static void start() {
		running = true;
	}

	public static void finish() {
		running = false;
	}

	/**
	 * Asks the server for the points of the app and client (this installation when null); the guard
	 * is released when the answer comes.
	 */
	public static void requestPoints(Activity activity, String appId, String clientId, String secretKey, final GaltaFenGetPointsListener pointsListener) {
		String url = DisplayUtils.getFinalAdRequestUrl(DisplayUtils.POINTS_URL, null, appId,
				clientId == null ? DisplayUtils.getDefaultClientId(activity) : clientId, null, null, null, null, "secretKey=" + Uri.encode(secretKey));
		NetworkUtils.doGetJSON(activity, url, new JSONResponseHandler() {
			@Override
			public void onResponse(JSONObject json) {
				finish();
				pointsListener.onPointsRetrieved(json.optDouble("points", 0));
			}

			@Override
			public void onError(GaltaFenError error) {
				finish();
				pointsListener.onError(error);
			}
		});
	}
}
