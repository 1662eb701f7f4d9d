package managers;

import com.tapjoy.TapjoyConnect;

import engine.GameActivity;

public class TapJoyManager {

	private static String offerwallCurrencyId;

	public static void init(String appId, String secretKey) {
		TapjoyConnect.requestTapjoyConnect(GameActivity.instance, appId, secretKey);
	}

	/**
	 * A watched video credits what it earned in the video currency, and counts for the video
	 * reward.
	 */
	public static void initVideos(String currencyId) {
		TapjoyConnect.cacheVideos(currencyId, new TapjoyConnect.VideoNotifier() {
			@Override
			public void videoComplete(String currencyId, int amount) {
				GameActivity.game.addSSAVideoCredits(amount);
				GameActivity.game.videoAdWatched();
			}
		});
	}

	public static void initOfferwall(String currencyId) {
		offerwallCurrencyId = currencyId;
	}

	public static boolean isVideoAvailable() {
		return TapjoyConnect.isVideoReady();
	}

	public static boolean showVideo() {
		return TapjoyConnect.showVideo();
	}

	/**
	 * Offers done on the wall are credited through the game's server.
	 */
	public static boolean showOfferwall() {
		return offerwallCurrencyId != null && TapjoyConnect.showOffers(offerwallCurrencyId);
	}

	public static void onActivityDestroy() {
		TapjoyConnect.shutdown();
	}

	/**
	 * Pay-per-action: reports a completed action to Tapjoy.
	 */
	public static void PPAcomplete(String actionId) {
		TapjoyConnect.actionComplete(actionId);
	}

}
