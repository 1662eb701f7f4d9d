/*
 * Shows a HeyZap interstitial: the SDK is started on the first call only, then each call sets a
 * status listener whose onShow reports the impression to AdManager and tracks a window event, and
 * finally requests the display.
 */
package managers;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;

import engine.GameActivity;

public class HeyZapManager {
	
	private static boolean initiated = false;
	public static void showInterstitual(int interstitualDelaySeconds) {
		if (!initiated) {
			HeyzapAds.start(GameActivity.instance);
			initiated = true;
		}
		HeyzapAds.setOnStatusListener(new HeyzapAds.OnStatusListener() {
			@Override public void onShow(String tag) { AdManager.interstitualShown(); GameActivity.trackWindowEvent("HeyZap interstitual"); }
			@Override public void onClick(String tag) { }
			@Override public void onHide(String tag) { }
			@Override public void onFailedToShow(String tag) { }
			@Override public void onAvailable(String tag) { }
			@Override public void onFailedToFetch(String tag) { }
		});
		InterstitialAd.display(GameActivity.instance);
	}

}
