package com.galtafen;

/**
 * Receives the device's advertiser id from AdvertiserIdProvider.
 */
interface AdvertiserIdCallback {
	void onAdvertiserId(String advertiserId);
}
