/*
 * Level-up reward window, held as a single static instance that exists only while it is shown.
 * Callers queue level numbers with add, and check later opens the oldest one when no other window
 * is visible. open fills the view through update, shows it and picks a guide message by level.
 * update works out which objects unlock at the level, adds the level's cash and gold to the game
 * state, and prompts SaleNotification and MaxedOut to check again. hide clears the instance, so
 * each open inflates a fresh layout.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.LevelDefinition;
import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.component.Button;

import java.util.ArrayList;

import managers.AdManager;
import managers.ObjectManager;
import managers.TapJoyManager;
import managers.WindowManager;

public class LevelUp extends Window {

	/**
	 * Set by checkInstance and cleared by hide; null means no window exists.
	 */
	private static LevelUp instance = null;
	private int levelId;
	private TextView level;
	private TextView earning;
	private Button close;
	/**
	 * Pending level numbers in arrival order, shared across instances and removed one per
	 * successful check.
	 */
	private static ArrayList<Integer> list = new ArrayList<Integer>();
	private TextView object1name;
	private ImageView object1preview;
	private TextView object2name;
	private ImageView object2preview;
	private View buildings;
	private View goldBonus;
	private TextView goldBonusAmount;
	/**
	 * Time of the last update, used by the close button to ignore taps for 1.5 seconds after the
	 * window is filled.
	 */
	private long lastShowed = 0;

	private LevelUp() {
		super(R.layout.levelup);
	}

	public static void open(int levelId) {
		// A second open while the window is visible is ignored, so that level number is dropped;
		// queued levels go through check instead.
		if (!isOpen()) {
			checkInstance();
			instance.levelId = levelId;
			instance.update();
			instance.show();
			// Levels 1 and 2 get the first guide text, 3 to 5 the second, exactly 6 the third, and
			// higher levels none.
			if (levelId <= 2) {
				CiaGuide.show(
						Game.Character.SARAH,
						R.drawable.xp,
						GameActivity.instance.getResources().getString(
								R.string.guide_level_up_1));
			} else if (levelId <= 5) {
				CiaGuide.show(
						Game.Character.SARAH,
						R.drawable.xp,
						GameActivity.instance.getResources().getString(
								R.string.guide_level_up_2));
			} else if (levelId == 6) {
				CiaGuide.show(
						Game.Character.SARAH,
						R.drawable.xp,
						GameActivity.instance.getResources().getString(
								R.string.guide_level_up_3));
			}
			SaleNotification.recheck();
		}
	}

	public static void close() {
		if (instance != null)
			instance.hide();
	}

	@Override
	public void hide() {
		CiaGuide.close();
		super.hide();
		// Levels that are multiples of 5 (5, 10, 15 and so on) show an interstitial ad after the
		// window closes.
		if (instance.levelId % 5 == 0)
			AdManager.showInterstitual(5);
		// Clearing the instance makes the next open inflate a new view rather than reuse this one.
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new LevelUp();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(LevelUp.class
				.getName()));
	}

	@Override
	public void getElements() {
		View view = getView();
		close = (Button) view.findViewById(R.id.close_message);
		level = (TextView) view.findViewById(R.id.level);
		earning = (TextView) view.findViewById(R.id.earning);
		object1name = (TextView) view.findViewById(R.id.building1_name);
		object1preview = (ImageView) view.findViewById(R.id.building1_preview);
		object2name = (TextView) view.findViewById(R.id.building2_name);
		object2preview = (ImageView) view.findViewById(R.id.building2_preview);
		buildings = view.findViewById(R.id.buildings);
		goldBonus = view.findViewById(R.id.gold_bonus);
		goldBonusAmount = (TextView) view.findViewById(R.id.gold_amount);
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The 1500 ms guard keeps a tap that lands just as the window appears from
				// dismissing it.
				if (hasFocus() && (System.currentTimeMillis() - lastShowed) > 1500)
					hide();
			}
		});
	}

	public void update() {
		ArrayList<String> keys = ObjectDefinition
				.getKeysWithPropertyName("unlockLevel");
		LevelDefinition def = new LevelDefinition(levelId);
		String profit = "";
		String cash = GameActivity.instance.getResources().getString(
				R.string.cash);
		String gold = GameActivity.instance.getResources().getString(
				R.string.gold);

		ArrayList<String> unlockKeys = new ArrayList<String>();
		ArrayList<String> unlockNames = new ArrayList<String>();

		// Collects objects whose unlockLevel equals this level. An unparsable value counts as 0,
		// and an object must also be a destination or already exist to be listed.
		for (int i = 0, len = keys.size(); i < len; i++) {
			if (F.toInt(
					ObjectDefinition.getProperty(keys.get(i), "unlockLevel"),
					0) == levelId
					&& (ObjectManager.isDestination(keys.get(i)) || ObjectManager
							.exists(keys.get(i)))) {
				unlockKeys.add(keys.get(i));
				unlockNames.add(ObjectDefinition.getProperty(keys.get(i),
						"name"));
			}
		}

		// When nothing unlocks, gold is raised to at least 100. For example, a level giving 20
		// gold and no unlocks shows and grants 100, while 250 stays 250.
		long amountCash = def.getCash();
		long amountGold = def.getGold();
		// no new item unlocked
		if ((unlockKeys == null || unlockKeys.size() == 0) && amountGold <= 100)
			amountGold = 100; // minimal gold bonus
		// Display earned values
		if (amountCash > 0)
			profit += F.numberFormat(amountCash, false) + " " + cash;
		if (amountGold > 0) {
			goldBonus.setVisibility(View.VISIBLE);
			goldBonusAmount.setText(F.numberFormat(amountGold, false) + " "
					+ gold + "!");
		} else {
			goldBonus.setVisibility(View.GONE);
		}

		// With no cash, profit is the empty string and is still formatted into the received
		// message.
		level.setText(GameActivity.instance.getResources().getString(
				R.string.you_have_reached_level, levelId));
		earning.setText(GameActivity.instance.getResources().getString(
				R.string.you_have_received, profit));

		// Only the first two unlocked objects are shown. The second slot is hidden unless a second
		// non-empty key exists.
		if (unlockKeys == null || unlockKeys.size() == 0) {
			buildings.setVisibility(View.GONE);
		} else {
			if (unlockKeys.get(0) != null && !unlockKeys.get(0).equals("")) {
				setDirtyBitmap(object1preview,
						ObjectManager.getPreviewBitmap(unlockKeys.get(0)));
				object1name.setText(unlockNames.get(0));
			}

			if (unlockKeys.size() > 1 && unlockKeys.get(1) != null
					&& !unlockKeys.get(1).equals("")) {
				object2preview.setVisibility(View.VISIBLE);
				object2name.setVisibility(View.VISIBLE);
				setDirtyBitmap(object2preview,
						ObjectManager.getPreviewBitmap(unlockKeys.get(1)));
				object2name.setText(unlockNames.get(1));
			} else {
				object2preview.setVisibility(View.GONE);
				object2name.setVisibility(View.GONE);
			}
		}
		// The rewards are added here, so every update call grants the level's cash and gold once.
		Game.keepAlive();
		Sfx.applause();
		GameState.addCash(amountCash, false);
		GameState.addGold(amountGold, false);
		lastShowed = System.currentTimeMillis();

		Game.trackGameEvent("Level up", "Level: " + levelId);

		// The level 5 and level 10 milestones are reported to TapJoyManager only when the matching
		// configured string is non-blank, and the string is passed trimmed.
		String tjppa5 = GameActivity.string("TAPJOY_PPA_LEVEL_5");
		String tjppa10 = GameActivity.string("TAPJOY_PPA_LEVEL_10");
		if (levelId == 5 && !tjppa5.trim().equals("")) {
			TapJoyManager.PPAcomplete(tjppa5.trim());
		} else if (levelId == 10 && !tjppa10.trim().equals("")) {
			TapJoyManager.PPAcomplete(tjppa10.trim());
		}

		// Arms MaxedOut so its next check reconsiders the maxed-out message.
		MaxedOut.recheck();
	}

	public static void add(Integer levelId) {
		list.add(levelId);
	}

	/**
	 * Returns true only when it opened a queued level. An empty queue or any visible window leaves
	 * the queue untouched.
	 */
	public static boolean check() {
		if (list.size() == 0 || WindowManager.isAnyWindowVisible())
			return false;
		open(list.remove(0));
		return true;
	}
}
