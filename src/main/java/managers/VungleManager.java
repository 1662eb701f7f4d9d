package managers;

import com.vungle.sdk.VunglePub;

import engine.GameActivity;

public class VungleManager {

	/**
	 * A video watched in full counts for the video reward.
	 */
	public static void init(String appId) {
		VunglePub.init(GameActivity.instance, appId);
		VunglePub.setEventListener(new VunglePub.EventListener() {
			@Override
			public void onVungleAdEnd(boolean watchedInFull) {
				if (watchedInFull) {
					GameActivity.game.videoAdWatched();
				}
			}
		});
	}

	/**
	 * False until init has run.
	 */
	public static boolean isVideoAvailable() {
		return VunglePub.isVideoAvailable();
	}

	public static boolean showVungleVideoAd() {
		return VunglePub.displayAdvert();
	}

	public static void onActivityPause() {
		VunglePub.onPause();
	}

	public static void onActivityResume() {
		VunglePub.onResume();
	}

}
