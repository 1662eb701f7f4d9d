/*
 * Grants a daily login reward from a five-step cycle. The streak length and next due time are
 * stored as game-state properties through GameActivity.dcm. check() is polled at most every 30
 * seconds. Once the stored time has passed, it restarts the streak if more than 24 whole hours
 * have gone by or nothing was stored. It then pays the reward, moves the due time 24 hours ahead,
 * increments the streak and opens the window. Amounts grow by a quarter of the base amount for
 * each completed five-day round. isAvailable runs a similar time test without granting anything.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;
import gui.component.TextStrokeView;

import managers.WindowManager;

public class DailyReward extends Window {

	public static enum Type {
		DIAMONDS, GOLD, CASH, FUEL, PASSENGERS, TOURISTPOINTS
	}

	/**
	 * Pairs a reward type with its base amount for round zero.
	 */
	static class Reward {
		private Type type;
		private int amount;

		public Reward(Type type, int amount) {
			this.type = type;
			this.amount = amount;
		}

		public int getImageResourceId() {
			return (type == Type.TOURISTPOINTS ? R.drawable.tourist : (type == Type.PASSENGERS ? R.drawable.passengers : (type == Type.FUEL ? R.drawable.fuel : (type == Type.CASH ? R.drawable.cash : (type == Type.GOLD ? R.drawable.gold : (type == Type.DIAMONDS ? R.drawable.diamond : R.drawable.transparent))))));
		}
	}

	/**
	 * Five entries; the streak day index is taken modulo this length, so the cycle repeats every
	 * five days.
	 */
	public final static Reward[] DAILY_REWARDS = { new Reward(Type.PASSENGERS, 200), new Reward(Type.FUEL, 200), new Reward(Type.CASH, 20000), new Reward(Type.GOLD, 40), new Reward(Type.DIAMONDS, 5) };

	private static DailyReward instance = null;
	private static Alert checkAlert;
	private LinearLayout items;
	private ImageView currencyImage;
	private TextView currencyAmount;
	private TextView title;
	private TextView receivedText;
	private Button thankYou;

	private DailyReward() {
		super(R.layout.daily_rewards);
	}

	public static void open() {
		if (!isOpen()) {
			checkInstance();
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
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new DailyReward();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(DailyReward.class.getName()));
	}

	public void getElements() {
		View view = getView();
		items = (LinearLayout) view.findViewById(R.id.daily_reward_items);
		currencyImage = (ImageView) view.findViewById(R.id.daily_reward_currency_image);
		currencyAmount = (TextView) view.findViewById(R.id.daily_reward_currency_amount);
		title = (TextView) view.findViewById(R.id.daily_reward_title);
		receivedText = (TextView) view.findViewById(R.id.daily_reward_received_text);
		thankYou = (Button) view.findViewById(R.id.daily_reward_thank_you);
	}

	public void addListeners() {
		thankYou.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
	}

	/**
	 * Counts completed five-day rounds, the same as days / 5 for a non-negative streak. Example:
	 * 12 days gives 12→7 (i=1), 7→2 (i=2), 2→-3, so the result is 2; 4 days gives 0.
	 */
	private static int getRounds() {
		int i = 0, days = getDaysInRow();
		for (i = 0, days -= DAILY_REWARDS.length; days >= 0; days -= DAILY_REWARDS.length, i++);

		return i;
	}

	/**
	 * A missing or unparsable property counts as a zero-day streak.
	 */
	private static int getDaysInRow() {
		return F.toInt(GameActivity.dcm.getGameStateProperty("DAILY_REWARD_DAYS"), 0);
	}

	private static void addDay() {
		GameActivity.dcm.setGameStateProperty("DAILY_REWARD_DAYS", getDaysInRow() + 1);
	}

	private static void reset() {
		GameActivity.dcm.setGameStateProperty("DAILY_REWARD_DAYS", 0);
	}

	private static Reward getReward(int day) {
		return DAILY_REWARDS[day % DAILY_REWARDS.length];
	}

	/**
	 * The division is integer division, done before ceil. Example: 5 diamonds in round 2 gives 5 +
	 * 10/4 = 7; 20000 cash in round 1 gives 25000.
	 */
	private static int getAmount(Reward reward, int rounds) {
		return (int) Math.ceil(reward.amount + ((reward.amount * rounds) / 4));
	}

	/**
	 * True only after more than five minutes of play, with a stored due time that has expired and
	 * lies more than 18 but less than 24 whole hours from now.
	 */
	public static boolean isAvailable() {
		boolean result = false;

		if (GameState.getTotalMinutesPlayed() > 5) {
			long stamp = F.toLong(GameActivity.dcm.getGameStateProperty("DAILY_REWARD_NEXT_TIMESTAMP"), 0);
			if (stamp != 0) {
				Alert alert = new Alert(stamp);
				if (alert.isExpired()) {
					final long hours = (stamp == 0 ? 0 : (int) (Math.floor((F.getSecondsDiff(stamp, F.getYYYYMMDDHHSS()) / 60) / 60)));

					if (hours > 18 && hours < 24) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Fills the item row and the received amount only while the window is closed. Each of the five
	 * items is rebuilt from the current streak.
	 */
	public static void update(Reward reward) {
		if (!isOpen()) {
			checkInstance();

			instance.items.removeAllViews();
			for (int i = 0; i < DAILY_REWARDS.length; i++) {
				instance.items.addView(getView(i));
			}

			instance.currencyImage.setImageResource(reward.getImageResourceId());
			instance.currencyAmount.setText(F.numberFormat(getAmount(reward, getRounds()), false));

			instance.title.setText("*** " + GameActivity.instance.getResources().getString(R.string.daily_reward) + " ***");
			instance.receivedText.setText(GameActivity.instance.getResources().getString(R.string.daily_reward_received) + ": ");
		}
	}

	public static boolean check() {
		boolean result = false;

		if (!isOpen() && (GameState.getTotalMinutesPlayed() > 5) && Tutorial.isFinished()) {
			// Re-arms a 30-second alert, so the stored due time is examined at most once per 30
			// seconds.
			if (checkAlert == null || checkAlert.isExpired()) {
				checkAlert = Alert.setRelativeExpirationSeconds(30);

				long stamp = F.toLong(GameActivity.dcm.getGameStateProperty("DAILY_REWARD_NEXT_TIMESTAMP"), 0);
				if (stamp == 0 || new Alert(stamp).isExpired()) {
					final long hours = (stamp == 0 ? 0 : (int) (Math.floor((F.getSecondsDiff(stamp, F.getYYYYMMDDHHSS()) / 60) / 60)));
					// With no stored time, or more than 24 whole hours between that time and now,
					// the streak restarts at zero.
					if (hours > 24 || stamp == 0) {
						reset();
					}

					// Read after a possible reset. Example: a 7-day streak picks index 7 % 5 = 2
					// (cash) in round 1, so 25000 cash.
					final int days = getDaysInRow(), rounds = getRounds();
					final Reward reward = getReward(days);
					int amount = getAmount(reward, rounds);

					// Must run before addDay, so the checkmarks cover days up to and including
					// today's index.
					update(reward);

					if (reward.type == Type.TOURISTPOINTS) {
						GameState.addTouristPoints(amount, true);
					} else if (reward.type == Type.PASSENGERS) {
						GameState.addPassengers(amount, true);
					} else if (reward.type == Type.FUEL) {
						GameState.addFuel(amount, true);
					} else if (reward.type == Type.CASH) {
						// Cash and gold pass false while fuel, passengers and tourist points pass
						// true; diamonds take no flag.
						GameState.addCash(amount, false);
					} else if (reward.type == Type.GOLD) {
						GameState.addGold(amount, false);
					} else if (reward.type == Type.DIAMONDS) {
						GameState.addDiamonds(amount);
					}

					// The next reward becomes due 24 hours from now.
					GameActivity.dcm.setGameStateProperty("DAILY_REWARD_NEXT_TIMESTAMP", F.getYYYYMMDDHHSS(60 * 60 * 24)); // 24 hours

					addDay();

					open();

					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Builds the item for one position in the current round. Example: round 1, position 0 is day
	 * index 5, labelled "Day 6". Amounts below 10000 are shown raw and larger ones formatted. A
	 * checkmark is shown when the index is at or below the streak count.
	 */
	public static View getView(final int position) {
		final int days = getDaysInRow(), rounds = getRounds();
		final Reward reward = DAILY_REWARDS[position];
		View view = Game.instance.inflate(R.layout.daily_reward_item);
		ImageView image = (ImageView) view.findViewById(R.id.item_currency_image);
		ImageView checkmark = (ImageView) view.findViewById(R.id.item_checkmark);
		TextStrokeView day = (TextStrokeView) view.findViewById(R.id.item_currency_day);
		TextStrokeView amount = (TextStrokeView) view.findViewById(R.id.item_currency_value);

		Window.setCustomFontToAllTextViews(view);

		int firstDayOfRound = rounds * DAILY_REWARDS.length;
		int dayIndex = firstDayOfRound + position;
		int rewardAmount = getAmount(getReward(dayIndex), rounds);

		day.setText(F.capitalizeFirstLetter(GameActivity.instance.getResources().getString(R.string.day)) + " " + (dayIndex + 1));
		amount.setText(rewardAmount < 10000 ? String.valueOf(rewardAmount) : F.numberFormat(rewardAmount, false));
		image.setImageResource(reward.getImageResourceId());
		checkmark.setImageResource(dayIndex <= days ? R.drawable.checkmark : R.drawable.transparent);

		return view;
	}

}
