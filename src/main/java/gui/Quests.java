/*
 * A LinearLayout that shows a strip of quest icons: an optional video-reward icon first, then the
 * reward definitions in sorted order. update() builds the list of keys to show and rebuilds the
 * child views only when that list differs from the static list drawn last. The video icon prefers
 * an incentivised video and otherwise opens progress for a non-incentivised one. Each reward icon
 * opens its progress window, or calls update() again later when the reward is no longer available.
 */
package gui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldarix.ciabasis.R;

import definitions.RewardDefinition;
import definitions.TutorialReward;
import definitions.VideoAdReward;

import engine.GameActivity;

import game.Game;

import java.util.ArrayList;

import managers.AdManager;
import managers.ResourceManager;
import managers.WindowManager;

public class Quests extends LinearLayout {

	/**
	 * Static, so the last drawn key list is shared by every Quests instance; clear() empties it so
	 * the next non-empty update() rebuilds.
	 */
	private static ArrayList<String> list = new ArrayList<String>();

	public Quests(Context context) {
		super(context);
	}

	public Quests(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void clear() {
		list.clear();
	}

	public void update() {
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<RewardDefinition> all = RewardDefinition.getAllSorted();
	
		// The video slot needs a finished tutorial, some video available and at least one minute
		// played in this session.
		boolean videoReward = Tutorial.isFinished() && AdManager.isAnyKindOfVideoAvailable();
		if (GameActivity.game.getMinutesPlayedInThisSession() < 1)
			videoReward = false;
		if (videoReward)
			keys.add("videoReward");
		// maxSize counts the video key too. A phone with video shows the video icon plus five
		// rewards, a tablet with video shows the video icon plus six, and without video six
		// rewards are shown.
		int maxSize = videoReward && GameActivity.isTablet() ? 7 : 6;
		for (RewardDefinition item : all) {
			if (keys.size() < maxSize)
				keys.add(item.getKey());
		}
		// Only the keys are compared, so changes in availability or shown state for the same keys
		// do not redraw the exclamation marks.
		if (isDifferent(keys, list)) {
			list = keys;
			removeAllViews();
			if (videoReward) {
				View view = Game.instance.inflate(R.layout.quest);
				ImageView image = (ImageView) view.findViewById(R.id.quest_image);
				ImageView exclamation = (ImageView) view.findViewById(R.id.quest_exclamationmark);
				image.setImageBitmap(ResourceManager.getBitmapUnscaled("images/rewards/small/incentivized_video.png"));
				exclamation.setVisibility(AdManager.isIncentivisedVideoAvailable() ? View.VISIBLE : View.GONE);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// If an incentivised video is available but showIncentivisedVideo()
						// returns false, the code falls back to the non-incentivised reward.
						if (!WindowManager.isAnyWindowVisible()) {
							boolean showNonIncentivised = true;
							if (AdManager.isIncentivisedVideoAvailable()) {
								if (AdManager.showIncentivisedVideo()) {
									showNonIncentivised = false;
								}
							}
							if (showNonIncentivised) {
								if (AdManager.isNonIncentivisedVideoAvailable()) {
									VideoAdReward reward = VideoAdReward.get();
									if (reward != null)
										RewardProgress.open(reward);
								}
							}
						}
					}
				});
				addView(view);
			}
			// Only keys that resolve to a RewardDefinition get an icon here; the video icon was
			// added above.
			for (int i = 0; i < list.size(); i++) {
				final RewardDefinition reward = RewardDefinition.get(list.get(i));
				if (reward != null) {
					View view = Game.instance.inflate(R.layout.quest);
					ImageView image = (ImageView) view.findViewById(R.id.quest_image);
					ImageView exclamation = (ImageView) view.findViewById(R.id.quest_exclamationmark);
					image.setImageBitmap(reward.getSmallBitmap());
					// The exclamation mark stays visible until the reward has been shown.
					exclamation.setVisibility(reward.isShown() ? View.GONE : View.VISIBLE);
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!WindowManager.isAnyWindowVisible()) {
								if (reward instanceof TutorialReward)
									TutorialRewardProgress.open((TutorialReward) reward);
								else if (reward.isAvailable()) {
									RewardProgress.open(reward);
								}
								else {
									// For an unavailable reward, the strip is refreshed in a later
									// message so that the list can drop or replace it.
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											update();
										}
									});
								}
							}
						}
					});
					addView(view);
				}
			}
		}
	}

	/**
	 * Compares in order and ignores case. A null list or a difference in size counts as different,
	 * which forces a rebuild.
	 */
	private static boolean isDifferent(ArrayList<String> rewards1, ArrayList<String> rewards2) {
		if (rewards1 == null || rewards2 == null || rewards1.size() != rewards2.size())
			return true;
		for (int i = 0; i < rewards1.size(); i++) {
			if (!rewards1.get(i).equalsIgnoreCase(rewards2.get(i)))
				return true;
		}
		return false;
	}
}
