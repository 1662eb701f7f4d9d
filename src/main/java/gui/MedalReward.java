/*
 * Window that announces a bronze, silver or gold medal earned at a passenger destination and
 * awards its experience. Medals are queued with add, and check opens the oldest when no window is
 * visible. open stores the medal, lets update fill the view and grant the XP, then plays applause
 * and shows a guide hint. hide closes the guide and clears the single static instance.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.component.Button;

import java.util.ArrayList;

import managers.WindowManager;

import objects.DestinationForPassengers;

public class MedalReward extends Window {

	private static MedalReward instance = null;

	private TextView description;
	private TextView rewardXP;
	private ImageView medalImage;
	private Button close;

	private Medal medal;
	/**
	 * Pending medals in arrival order, removed one per successful check.
	 */
	private static ArrayList<Medal> list = new ArrayList<Medal>();
	private long lastShowed = 0;

	private MedalReward() {
		super(R.layout.medal_reward);
	}

	public static void open(Medal medal) {
		if (!isOpen()) {
			checkInstance();
			instance.medal = medal;
			instance.update();
			instance.show();
			Sfx.applause();

			// The guide hint shows the next tier's icon and count: bronze points to silver with
			// 15, and silver points to gold with 30. These match the counts update uses for those
			// tiers.
			if (medal.type == Medal.Type.BRONZE) {
				CiaGuide.show(Game.Character.TOM, R.drawable.medal_silver,
						GameActivity.instance.getResources().getString(
								R.string.guide_bronze_star_earned, 15,
								medal.destination.getName()));
			} else if (medal.type == Medal.Type.SILVER) {
				CiaGuide.show(Game.Character.TOM, R.drawable.medal_gold,
						GameActivity.instance.getResources().getString(
								R.string.guide_silver_star_earned, 30,
								medal.destination.getName()));
			} else if (medal.type == Medal.Type.GOLD) {
				CiaGuide.show(Game.Character.SARAH, R.drawable.medal_gold_small,
						GameActivity.instance.getResources().getString(
								R.string.guide_gold_star_earned));
			}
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
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new MedalReward();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(MedalReward.class
				.getName()));
	}

	@Override
	public void getElements() {
		View view = getView();
		close = (Button) view.findViewById(R.id.close);
		description = (TextView) view.findViewById(R.id.medal_reward_description);
		rewardXP = (TextView) view.findViewById(R.id.medal_reward_reward_xp_value);
		medalImage = (ImageView) view.findViewById(R.id.medal_reward_image);
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && (System.currentTimeMillis() - lastShowed) > 1500)
					hide();
			}
		});
	}

	/**
	 * Grants XP by tier: 200 for bronze, 500 for silver, 1000 for gold. The count passed to the
	 * description is 5, 15 or 30. A medal whose type is null changes nothing and grants no XP.
	 */
	public void update() {
		// Stamped first so the close button's 1500 ms guard starts when the reward is shown.
		instance.lastShowed = System.currentTimeMillis();
		if (medal.type == Medal.Type.BRONZE) {
			medalImage.setImageResource(R.drawable.medal_bronze);
			description.setText(GameActivity.instance.getResources().getString(
					R.string.bronze_star_earned, 5,
					medal.destination.getName()));
			rewardXP.setText(String.valueOf(200));
			GameState.addXP(200l);
		} else if (medal.type == Medal.Type.SILVER) {
			medalImage.setImageResource(R.drawable.medal_silver);
			description.setText(GameActivity.instance.getResources().getString(
					R.string.silver_star_earned, 15,
					medal.destination.getName()));
			rewardXP.setText(String.valueOf(500));
			GameState.addXP(500l);
		} else if (medal.type == Medal.Type.GOLD) {
			medalImage.setImageResource(R.drawable.medal_gold);
			description.setText(GameActivity.instance.getResources().getString(
					R.string.gold_star_earned, 30,
					medal.destination.getName()));
			rewardXP.setText(String.valueOf(1000));
			GameState.addXP(1000l);
		}
	}

	public static void add(Medal medal) {
		list.add(medal);
	}

	/**
	 * Returns true only when it opened a queued medal.
	 */
	public static boolean check() {
		if (list.size() == 0 || WindowManager.isAnyWindowVisible())
			return false;

		open(list.remove(0));
		return true;
	}

	/**
	 * Pairs a tier with its destination, both set once in the constructor. The outer class reads
	 * these private fields directly.
	 */
	public static class Medal {

		public enum Type {
			BRONZE, SILVER, GOLD
		}

		private Type type;
		private DestinationForPassengers destination;

		public Medal(Type type, DestinationForPassengers destination) {
			this.type = type;
			this.destination = destination;
		}
	}
}
