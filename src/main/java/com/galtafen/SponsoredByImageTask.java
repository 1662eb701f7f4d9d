/*
 * Fetches the sponsor's brand image off the main thread. Back on the main thread, it then opens
 * the sponsored-by dialog with that image and the stored arguments.
 */
package com.galtafen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.galtafen.model.GaltaFenSponsoredBy;

/**
 * Downloads the sponsor's brand image, then shows the sponsored-by dialog with it.
 */
class SponsoredByImageTask extends AsyncTask<String, Void, Bitmap> {
	private Activity activity;
	private String appId;
	private String clientId;
	private String customParams;
	private String userStatus;
	private String level;
	private GaltaFenSponsoredBy sponsoredBy;

	SponsoredByImageTask(Activity activity, String appId, String clientId, String customParams, String userStatus, String level,
			GaltaFenSponsoredBy sponsoredBy) {
		this.activity = activity;
		this.appId = appId;
		this.clientId = clientId;
		this.customParams = customParams;
		this.userStatus = userStatus;
		this.level = level;
		this.sponsoredBy = sponsoredBy;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Only the first url is used, so execute needs at least one. A null url or a failed
		// download yields a null bitmap instead of an exception.
		return NetworkUtils.downloadBitmap(urls[0]);
	}

	@Override
	protected void onPostExecute(Bitmap brandImage) {
		// Runs even when the image is null, so the dialog then opens without a brand image; the
		// second argument is always null here.
		GaltaFen.showSponsoredByDialog(activity, null, appId, clientId, customParams, userStatus, level, sponsoredBy, brandImage);
	}
}
