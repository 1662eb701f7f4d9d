package com.galtafen;

import android.app.Activity;
import android.provider.Settings;

/**
 * The device's advertiser id: its ANDROID_ID (null when the device has none).
 */
class AdvertiserIdProvider {

	static void fetch(Activity activity, AdvertiserIdCallback callback) {
		callback.onAdvertiserId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
	}
}
