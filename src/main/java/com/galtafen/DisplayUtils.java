package com.galtafen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * The ad server's endpoints, the progress spinner, screen metrics and the SDK's window setup.
 */
public class DisplayUtils {

	/**
	 * Set from the server address by ConfigLoader.
	 */
	public static String CONFIG_URL;
	public static String COUNT_URL;
	public static String POPUP_URL;
	public static String NON_INCENTIVISED_POPUP_URL;
	public static String SPONSORED_BY_URL;
	public static String OFFERS_URL;
	public static String POINTS_URL;
	public static String CLOSE_URL;
	public static String SUPPORT_URL;
	public static String TERMS_URL;
	public static String PRIVACY_URL;

	public static float density = 1;
	/**
	 * Pixels per unit of a 320 px wide screen.
	 */
	public static float scale = 1;

	private static ProgressDialog progress;
	private static WeakReference<Window> window = new WeakReference<Window>(null);

	static void setServer(String server) {
		if (!server.endsWith("/")) {
			server += "/";
		}
		CONFIG_URL = server + "config";
		COUNT_URL = server + "count";
		POPUP_URL = server + "popup";
		NON_INCENTIVISED_POPUP_URL = server + "popup/nonincentive";
		SPONSORED_BY_URL = server + "sponsoredby";
		OFFERS_URL = server + "offers";
		POINTS_URL = server + "points";
		CLOSE_URL = server + "close";
		SUPPORT_URL = server + "support";
		TERMS_URL = server + "terms";
		PRIVACY_URL = server + "privacy";
	}

	/**
	 * The request url with the given values as parameters; null values are left out, and
	 * extraQuery (already encoded) is appended as it is.
	 */
	public static String getFinalAdRequestUrl(String url, String typeName, String appId, String clientId, String advertiserId,
			String userStatus, String level, String customParams, String extraQuery) {
		StringBuilder finalUrl = new StringBuilder(url).append("?sdk=").append(Uri.encode(GaltaFen.getVersion()));
		String[] names = {"type", "appId", "clientId", "advertiserId", "userStatus", "level", "customParams"};
		String[] values = {typeName, appId, clientId, advertiserId, userStatus, level, customParams};
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				finalUrl.append('&').append(names[i]).append('=').append(Uri.encode(values[i]));
			}
		}
		if (extraQuery != null) {
			finalUrl.append('&').append(extraQuery);
		}
		return finalUrl.toString();
	}

	public static void showProgress(Activity activity) {
		hideProgress();
		progress = ProgressDialog.show(activity, null, null);
		progress.setContentView(new ProgressBar(activity));
	}

	public static void hideProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * An id of this installation, made once and kept.
	 */
	public static String getDefaultClientId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("galtafen", Context.MODE_PRIVATE);
		String clientId = preferences.getString("clientId", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString();
			preferences.edit().putString("clientId", clientId).commit();
		}
		return clientId;
	}

	public static void showAlert(Activity activity, String title, String message, String button) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
	}

	public static void setupActivity(Activity activity) {
		measureScreen(activity);
		computeScale(activity);
	}

	/**
	 * A transparent window background, so the dimmed layouts show the app behind them.
	 */
	public static void setupWindow(Activity activity) {
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window = new WeakReference<Window>(activity.getWindow());
	}

	/**
	 * Hides the status and navigation bars of the window last set up.
	 */
	public static void hideSystemUi() {
		if (window.get() != null) {
			window.get().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public static int generateViewId() {
		return View.generateViewId();
	}

	public static void measureScreen(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
	}

	public static void computeScale(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		scale = Math.min(metrics.widthPixels, metrics.heightPixels) / 320f;
	}

	/**
	 * Tells the server that the user closed an ad.
	 */
	public static void trackClose(Context context, String appId, String clientId) {
		NetworkUtils.doGetJSON(context, getFinalAdRequestUrl(CLOSE_URL, null, appId, GaltaFen.getClientIdOrDefault(context, clientId),
				null, null, null, null, null), null);
	}

	/**
	 * A rounded button background of the given colour, with a border when strokeWidth is above 0.
	 */
	public static Drawable createButtonBackground(int strokeColor, int strokeWidth, int color, int radius) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		background.setCornerRadius(radius * density);
		background.setStroke(strokeWidth, strokeColor);
		return background;
	}
}
