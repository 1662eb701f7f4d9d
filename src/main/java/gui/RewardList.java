/*
 * Window listing the rewards gathered in a static list, one row each. Callers clear and refill
 * that list through clearList() and addToList(); open() then inflates the window if needed, builds
 * the rows from the list as it stands and shows it. A row tapped while the window has focus opens
 * TutorialRewardProgress for a tutorial reward and RewardProgress for any other.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import definitions.RewardDefinition;
import definitions.TutorialReward;

import game.Game;

import java.util.ArrayList;

import managers.WindowManager;

/**
 * Window listing the rewards the HUD put in the list; a row opens that reward's progress.
 */
public class RewardList extends Window {

	private static RewardList instance = null;
	/**
	 * Static, so it outlives hide(); rows are built only in open(), so later additions appear on
	 * the next opening.
	 */
	private static ArrayList<RewardDefinition> list = new ArrayList<RewardDefinition>();

	private ImageView close;
	private LinearLayout items;

	private RewardList() {
		super(R.layout.reward_list);
	}

	public static void clearList() {
		list.clear();
	}

	public static void addToList(RewardDefinition reward) {
		list.add(reward);
	}

	public static void open() {
		// Opening an open window does nothing, so its rows are not rebuilt.
		if (!isOpen()) {
			checkInstance();
			instance.fill();
			instance.show();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public void hide() {
		super.hide();
		// Cleared so the next open() inflates a fresh layout.
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new RewardList();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(RewardList.class.getName()));
	}

	public void getElements() {
		View view = getView();
		close = (ImageView) view.findViewById(R.id.close_rewardlist);
		items = (LinearLayout) view.findViewById(R.id.items);
	}

	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps count only while this is the top focused window, not while a progress
				// window opened from a row covers it.
				if (hasFocus()) {
					hide();
				}
			}
		});
	}

	/**
	 * One row a reward: its icon, its task and the diamonds of its next level.
	 */
	private void fill() {
		items.removeAllViews();
		for (final RewardDefinition reward : list) {
			View row = Game.instance.inflate(R.layout.reward_item);
			((ImageView) row.findViewById(R.id.reward_item_image)).setImageBitmap(reward.getSmallBitmap());
			((TextView) row.findViewById(R.id.reward_item_title)).setText(reward.getDescription());
			((TextView) row.findViewById(R.id.reward_item_amount_diamonds)).setText(String.valueOf(reward.getNextLevelDiamonds()));
			// Rows are inflated after inflate() has set the window's fonts, so each row needs its
			// own pass.
			setCustomFontToAllTextViews(row);

			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (hasFocus()) {
						if (reward instanceof TutorialReward)
							TutorialRewardProgress.open((TutorialReward) reward);
						else
							RewardProgress.open(reward);
					}
				}
			});
			items.addView(row);
		}
	}

}
