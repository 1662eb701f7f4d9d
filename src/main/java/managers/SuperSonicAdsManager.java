package managers;

import com.supersonicads.sdk.SupersonicAds;

import engine.GameActivity;

public class SuperSonicAdsManager {

	public static void initOfferwall(String appKey) {
		SupersonicAds.initOfferwall(appKey);
	}

	/**
	 * A watched video credits its reward, and counts for the video reward.
	 */
	public static void initVideos(String appKey) {
		SupersonicAds.initVideos(appKey, new SupersonicAds.VideoListener() {
			@Override
			public void onVideoCredited(int credits) {
				GameActivity.game.addSSAVideoCredits(credits);
				GameActivity.game.videoAdWatched();
			}
		});
	}

	public static boolean isVideoAvailable() {
		return SupersonicAds.isVideoAvailable();
	}

	public static boolean showVideo() {
		return SupersonicAds.showVideo();
	}

	/**
	 * Offers done on the wall are credited through the game's server.
	 */
	public static boolean showOfferwall() {
		return SupersonicAds.showOfferwall();
	}

	public static void onActivityDestroy() {
		SupersonicAds.release();
	}

}
