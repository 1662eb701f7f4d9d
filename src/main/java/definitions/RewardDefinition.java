package definitions;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import gui.MoneyReceived;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ResourceManager;

/**
 * A quest: a counter kept in the game state ("reward_<KEY>") and levels to reach with it. Each
 * row of the values is {xp, gold, cash, diamonds, value to reach}; reaching a level pays its row
 * through MoneyReceived.
 */
public class RewardDefinition {
	
	private static final int XP = 0;
	private static final int GOLD = 1;
	private static final int CASH = 2;
	private static final int DIAMONDS = 3;
	private static final int VALUE = 4;
	
	private static final long[][] BUILD = {{10, 0, 200, 0, 1}, {25, 0, 500, 0, 5}, {50, 5, 1000, 0, 10}, {100, 10, 2500, 1, 25}, {200, 20, 5000, 2, 50}};
	private static final long[][] COLLECT = {{10, 0, 200, 0, 10}, {25, 0, 500, 0, 50}, {50, 5, 1000, 0, 100}, {100, 10, 2500, 1, 250}, {200, 20, 5000, 2, 500}};
	private static final long[][] FEW = {{20, 2, 0, 0, 1}, {50, 5, 0, 0, 3}, {100, 10, 0, 1, 5}, {200, 20, 0, 2, 10}, {400, 40, 0, 5, 20}};
	private static final long[][] FRIENDS = {{20, 0, 0, 1, 1}, {50, 0, 0, 2, 5}, {100, 0, 0, 3, 10}, {200, 0, 0, 5, 25}, {400, 0, 0, 10, 50}};
	private static final long[][] LEVELS = {{50, 5, 0, 0, 1}, {100, 10, 0, 0, 2}, {200, 20, 0, 1, 3}, {400, 40, 0, 2, 4}, {800, 80, 0, 5, 5}};
	private static final long[][] TUTORIAL_TASK = {{10, 0, 100, 0, 1}};
	private static final long[][] TUTORIAL_COMPLETION = {{100, 0, 1000, 5, 6}};
	private static final long[][] MINUTES = {{50, 5, 0, 0, 60}, {100, 10, 0, 0, 180}, {200, 20, 0, 1, 600}, {400, 40, 0, 2, 1800}, {800, 80, 0, 5, 6000}};
	
	private static ArrayList<RewardDefinition> all = null;
	
	private String key;
	private int descriptionResId;
	private boolean shown;
	private String text;
	private String imageFileName;
	private long[][] values;
	
	/**
	 * @param descriptionResId a plural or a string, given the next value to reach
	 * @param shown whether the reward counts as seen until setShown says otherwise
	 * @param text an extra line shown with the reward, or null
	 * @param imageFileName the icon under images/rewards/small/
	 * @param valuesPerLevel one row {xp, gold, cash, diamonds, value to reach} for each level
	 */
	public RewardDefinition(String key, int descriptionResId, boolean shown, String text, String imageFileName, long[][] valuesPerLevel) {
		this.key = key;
		this.descriptionResId = descriptionResId;
		this.shown = shown;
		this.text = text;
		this.imageFileName = imageFileName;
		this.values = valuesPerLevel;
	}
	
	/** Every reward, in the order of the quests list; made on first use. */
	static synchronized ArrayList<RewardDefinition> getRegistry() {
		if (all == null) {
			all = new ArrayList<RewardDefinition>();
			all.add(new TutorialReward("TUTORIAL_BUILD_ROAD", R.string.reward_build_a_road_description, "reward_tutorial_build_road.png", TUTORIAL_TASK));
			all.add(new TutorialReward("TUTORIAL_BUILD_HOUSE", R.string.reward_build_a_house_description, "reward_tutorial_build_house.png", TUTORIAL_TASK));
			all.add(new TutorialReward("TUTORIAL_RELOCATE", R.string.reward_relocate_description, "reward_tutorial_relocate.png", TUTORIAL_TASK));
			all.add(new TutorialReward("TUTORIAL_COLLECT_TOURIST", R.string.reward_collect_tourist_points_description, "reward_tutorial_collect_tourist.png", TUTORIAL_TASK));
			all.add(new TutorialReward("TUTORIAL_BUILD_RUNWAY", R.string.reward_build_a_runway_description, "reward_tutorial_build_runway.png", TUTORIAL_TASK));
			all.add(new TutorialReward("TUTORIAL_RECEIVE_FLIGHT", R.string.reward_receive_a_flight_description, "reward_tutorial_receive_flight.png", TUTORIAL_TASK));
			all.add(new TutorialReward(TutorialReward.COMPLETION, R.string.reward_complete_the_tutorial_description, "reward_tutorial_complete.png", TUTORIAL_COMPLETION));
			all.add(new ShareIslandReward());
			all.add(new FacebookPlaneReward("SEND_PLANE_TO_FRIEND", R.plurals.reward_send_plane_to_friend, false, null, "reward_send_plane_to_friend.png", FRIENDS));
			all.add(new RewardDefinition("RECEIVE_PLANE_FROM_FRIEND", R.plurals.reward_receive_from_friends, false, null, "reward_receive_plane_from_friend.png", FRIENDS));
			all.add(new RewardDefinition("HOUSES_BUILT", R.plurals.reward_build_houses, false, null, "reward_houses_built.png", BUILD));
			all.add(new RewardDefinition("ACCOMODATIONS_BUILT", R.plurals.reward_build_accomodations, false, null, "reward_accomodations_built.png", BUILD));
			all.add(new RewardDefinition("ATTRACTIONS_BUILT", R.plurals.reward_build_attractions, false, null, "reward_attractions_built.png", BUILD));
			all.add(new RewardDefinition("DECORATIONS_BUILT", R.plurals.reward_build_decorations, false, null, "reward_decorations_built.png", BUILD));
			all.add(new RewardDefinition("FUEL_DEPOTS_BUILT", R.plurals.reward_build_fuel_depots, false, null, "reward_fuel_depots_built.png", FEW));
			all.add(new RewardDefinition("HANGARS_BUILT", R.plurals.reward_build_hangars, false, null, "reward_hangars_built.png", FEW));
			all.add(new RewardDefinition("RUNWAYS_BUILT", R.plurals.reward_build_runways, false, null, "reward_runways_built.png", FEW));
			all.add(new RewardDefinition("AIRPLANES", R.plurals.reward_buy_airplanes, false, null, "reward_airplanes.png", FEW));
			all.add(new RewardDefinition("EXPANSIONS", R.plurals.reward_buy_expansions, false, null, "reward_expansions.png", FEW));
			all.add(new RewardDefinition("TERIMINAL_UPGRADES", R.string.reward_upgrade_terminal, false, null, "reward_terminal_upgrades.png", LEVELS));
			all.add(new RewardDefinition("TRAFFIC_TOWER_UPGRADES", R.string.reward_upgrade_traffic_tower, false, null, "reward_traffic_tower_upgrades.png", LEVELS));
			all.add(new RewardDefinition("FLIGHTS", R.plurals.reward_complete_flights, false, null, "reward_flights.png", COLLECT));
			all.add(new RewardDefinition("CARGO_FLIGHTS", R.plurals.reward_complete_cargo_flights, false, null, "reward_cargo_flights.png", COLLECT));
			all.add(new RewardDefinition("GUESTFLIGHTS", R.plurals.reward_receive_flights, false, null, "reward_guestflights.png", COLLECT));
			all.add(new RewardDefinition("CASH_COLLECTED", R.plurals.reward_collect_cash, false, null, "reward_cash_collected.png", COLLECT));
			all.add(new RewardDefinition("FUEL_COLLECTED", R.plurals.reward_collect_fuel, false, null, "reward_fuel_collected.png", COLLECT));
			all.add(new RewardDefinition("PASSENGERS_COLLECTED", R.plurals.reward_collect_passengers, false, null, "reward_passengers_collected.png", COLLECT));
			all.add(new RewardDefinition("TOURISTPOINTS_COLLECTED", R.plurals.reward_collect_tourist_points, false, null, "reward_touristpoints_collected.png", COLLECT));
			all.add(new RewardDefinition("EXCHANGE_FUEL", R.plurals.reward_exchange_to_fuel, false, null, "reward_exchange_fuel.png", BUILD));
			all.add(new RewardDefinition("EXCHANGE_PASSENGERS", R.plurals.reward_exchange_to_passengers, false, null, "reward_exchange_passengers.png", BUILD));
			all.add(new RewardDefinition("EXCHANGE_TOURISTPOINTS", R.plurals.reward_exchange_to_tourist_points, false, null, "reward_exchange_touristpoints.png", BUILD));
			all.add(new RewardDefinition("EXCHANGE_CARGO", R.plurals.reward_exchange_to_cargo, false, null, "reward_exchange_cargo.png", BUILD));
			all.add(new RewardDefinition("SPEEDUP", R.plurals.reward_speedup, false, null, "reward_speedup.png", BUILD));
			all.add(new RewardDefinition("MINUTES_PLAYED", R.plurals.reward_hours_played, false, null, "reward_minutes_played.png", MINUTES));
		}
		return all;
	}
	
	/** null if there is no reward with that key */
	public static RewardDefinition get(String key) {
		for (RewardDefinition reward : getRegistry()) {
			if (reward.key.equals(key)) return reward;
		}
		return null;
	}
	
	/** The available rewards, highest priority first (in list order among equals). */
	public static ArrayList<RewardDefinition> getAllSorted() {
		ArrayList<RewardDefinition> result = new ArrayList<RewardDefinition>();
		for (RewardDefinition reward : getRegistry()) {
			if (reward.isAvailable()) result.add(reward);
		}
		Collections.sort(result, new Comparator<RewardDefinition>() {
			public int compare(RewardDefinition r1, RewardDefinition r2) {
				return r2.getPriority() - r1.getPriority();
			}
		});
		return result;
	}
	
	/** Like getAllSorted, without the tutorial's tasks, which have their own window. */
	public static ArrayList<RewardDefinition> getAllSortedAndVisible() {
		ArrayList<RewardDefinition> result = getAllSorted();
		for (int i = result.size() - 1; i >= 0; i--) {
			if (result.get(i) instanceof TutorialReward) result.remove(i);
		}
		return result;
	}
	
	public static void plusOne(String key) {
		RewardDefinition reward = get(key);
		if (reward != null) reward.plusOne();
	}
	
	public static void setCurrentValue(String key, long value) {
		RewardDefinition reward = get(key);
		if (reward != null) reward.setCurrentValue(value);
	}
	
	public String getKey() {
		return key;
	}
	
	public long getCurrentValue() {
		return F.toLong(GameActivity.dcm.getGameStateProperty("reward_" + key), 0);
	}
	
	/**
	 * Stores the value; levels reached by it are paid out together and mark the reward as not
	 * yet seen.
	 */
	public void setCurrentValue(long newValue) {
		int levelBefore = getLevel();
		GameActivity.dcm.setGameStateProperty("reward_" + key, newValue);
		int levelAfter = getLevel();
		if (levelAfter > levelBefore) {
			long cash = 0, gold = 0, diamonds = 0, xp = 0;
			for (int level = levelBefore; level < levelAfter; level++) {
				cash += getCashReward(level);
				gold += getGoldReward(level);
				diamonds += getDiamondReward(level);
				xp += getXpReward(level);
			}
			setShown(false);
			MoneyReceived.show(GameActivity.instance.getString(R.string.reward_congratulations), cash, gold, diamonds, xp);
		}
	}
	
	public void plusOne() {
		setCurrentValue(getCurrentValue() + 1);
	}
	
	/** The number of levels reached */
	private int getLevel() {
		int level = 0;
		while (level < values.length && getCurrentValue() >= getValue(level)) level++;
		return level;
	}
	
	/** The value the given level (from 0) asks for */
	public long getValue(int level) {
		return values[level][VALUE];
	}
	
	/** The value of the next level, or of the last once all are reached */
	public long getNextValue() {
		return getValue(Math.min(getLevel(), values.length - 1));
	}
	
	/** The value of the level reached last, 0 before the first */
	public long getPreviousValue() {
		int level = getLevel();
		return level == 0 ? 0 : getValue(Math.min(level, values.length) - 1);
	}
	
	/** The way from the previous to the next value, on a scale of 0 to scale */
	public int getProgressRelative(long scale) {
		long previous = getPreviousValue();
		long next = getNextValue();
		if (next <= previous) return (int) scale;
		return (int) Math.max(0, Math.min(scale, (getCurrentValue() - previous) * scale / (next - previous)));
	}
	
	/** Available while a level is left to reach */
	public boolean isAvailable() {
		return getCurrentValue() < getValue(values.length - 1);
	}
	
	/** Higher comes first in the quests */
	public int getPriority() {
		return 0;
	}
	
	public long getXpReward(int levelEarned) {
		return values[levelEarned][XP];
	}
	
	public long getGoldReward(int levelEarned) {
		return values[levelEarned][GOLD];
	}
	
	public long getCashReward(int levelEarned) {
		return values[levelEarned][CASH];
	}
	
	public long getDiamondReward(int levelEarned) {
		return values[levelEarned][DIAMONDS];
	}
	
	/** The diamonds that the next level pays */
	public long getNextLevelDiamonds() {
		return getDiamondReward(Math.min(getLevel(), values.length - 1));
	}
	
	/** The task, e.g. "Build 5 houses", for the next value */
	public String getDescription() {
		Resources resources = GameActivity.instance.getResources();
		int quantity = (int) getNextValue();
		if ("plurals".equals(resources.getResourceTypeName(descriptionResId)))
			return resources.getQuantityString(descriptionResId, quantity, quantity);
		return resources.getString(descriptionResId, quantity);
	}
	
	public String getText() {
		return text;
	}
	
	/** The text of the reward's own button, or null when it has none */
	public String getButtonText() {
		return null;
	}
	
	/** What the reward's own button does, or null when it has none */
	public View.OnClickListener getButtonListener() {
		return null;
	}
	
	/** Seen by the player; kept in the game state ("reward_<KEY>_shown") */
	public void setShown(boolean shown) {
		GameActivity.dcm.setGameStateProperty("reward_" + key + "_shown", shown ? 1 : 0);
	}
	
	public boolean isShown() {
		return F.toInt(GameActivity.dcm.getGameStateProperty("reward_" + key + "_shown"), shown ? 1 : 0) == 1;
	}
	
	public Bitmap getSmallBitmap() {
		return ResourceManager.getBitmapUnscaled("images/rewards/small/" + imageFileName);
	}
}
