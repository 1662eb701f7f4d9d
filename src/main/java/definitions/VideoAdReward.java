/*
 * Builds one reward for watching videos, keyed "VIDEO_ADS", with its five rows of values passed to
 * RewardDefinition as given. Its button closes every window and then calls
 * AdManager.showNonIncentivisedVideo().
 */
package definitions;

import android.view.View;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import managers.AdManager;
import managers.WindowManager;

/**
 * Watching videos; offered by the quests row itself, so it stays out of the rewards list.
 */
public class VideoAdReward extends RewardDefinition {
	
	private static VideoAdReward instance = null;
	
	/**
	 * The constructor is private, so get() is the only way to build this reward and there is a
	 * single instance.
	 */
	private VideoAdReward() {
		super("VIDEO_ADS", R.plurals.reward_watch_videos, false, null, "incentivized_video.png",
				new long[][] {{10, 1, 0, 0, 1}, {25, 2, 0, 0, 5}, {50, 5, 0, 1, 10}, {100, 10, 0, 2, 25}, {200, 20, 0, 5, 50}});
	}
	
	/**
	 * Synchronized so that two first calls on different threads cannot each build an instance.
	 */
	public static synchronized VideoAdReward get() {
		if (instance == null) instance = new VideoAdReward();
		return instance;
	}
	
	public String getButtonText() {
		return GameActivity.instance.getString(R.string.click_to_watch_video);
	}
	
	public View.OnClickListener getButtonListener() {
		return new View.OnClickListener() {
			public void onClick(View view) {
				WindowManager.closeAll();
				AdManager.showNonIncentivisedVideo();
			}
		};
	}
}
