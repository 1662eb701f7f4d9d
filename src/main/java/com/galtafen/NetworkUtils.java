package com.galtafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connectivity and the HTTP requests to the ad server. Requests run on a thread of their own and
 * answer on the main thread.
 */
public class NetworkUtils {

	/**
	 * "NO_CONNECTION" when no network is connected, else "WIFI" or "MOBILE".
	 */
	public static String getConnectionType(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return "NO_CONNECTION";
		}
		return network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}

	/**
	 * GETs the url and hands the JSON answer to the handler. An answer with an "error" field gives
	 * the GaltaFenError of that name. A null handler only sends the request.
	 */
	public static void doGetJSON(Context context, final String url, final JSONResponseHandler handler) {
		final Handler mainThread = new Handler(context.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				GaltaFenError error = null;
				try {
					json = new JSONObject(new String(get(url), "UTF-8"));
					if (json.has("error")) {
						error = GaltaFenError.valueOf(json.getString("error"));
					}
				} catch (Exception e) {
					if (GaltaFen.verbose) {
						Log.i(GaltaFen.TAG, "request failed: " + url + " " + e);
					}
					error = GaltaFenError.API_ERROR_SERVER;
				}
				if (handler == null) {
					return;
				}
				final JSONObject answer = json;
				final GaltaFenError answerError = error;
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (answerError != null) {
							handler.onError(answerError);
						} else {
							handler.onResponse(answer);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Downloads an image on the calling thread; null when the url is null or the download fails.
	 */
	public static Bitmap downloadBitmap(String url) {
		if (url == null) {
			return null;
		}
		try {
			byte[] data = get(url);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			if (GaltaFen.verbose) {
				Log.i(GaltaFen.TAG, "image failed: " + url + " " + e);
			}
			return null;
		}
	}

	private static byte[] get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
