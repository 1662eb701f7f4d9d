/*
 * Asks the player to rate the game. Confirming opens the Amazon store page on the Amazon platform
 * and the market details page elsewhere. check() decides when to ask automatically: at most three
 * times in total, each time after more overall play time, with the count kept in game state. A
 * static flag limits automatic prompts to one while the class stays loaded.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import managers.WindowManager;

public class RateGame extends Window {

	private static RateGame instance;
	private static boolean check = true;

	private TextView ok;
	private ImageView close;
	private TextView text;

	private RateGame() {
		super(GameActivity.getLayoutResourceID("rate_game"));
	}

	/**
	 * The window event is tracked each time it actually opens, whether opened by check() or
	 * directly.
	 */
	public static void open() {
		if (!isOpen()) {
			checkInstance();
			instance.show();
			GameActivity.trackWindowEvent("Rate Game");
		}
	}

	public static void close() {
		if (instance != null)
			instance.hide();
	}

	@Override
	public void hide() {
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new RateGame();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(RateGame.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();
		ok = (TextView) GameActivity.instance.findViewByName(view, "button_ok");
		close = (ImageView) GameActivity.instance.findViewByName(view, "close");
		text = (TextView) GameActivity.instance.findViewByName(view, "text");
	}

	@Override
	public void addListeners() {
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
					// The store page is chosen by platform, with the app id taken from
					// GameActivity for both links.
					if (GameActivity.getPlatform() == GameActivity.Platform.AMAZON)
						GameActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?id=" + GameActivity.getAppId())));
					else
						GameActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GameActivity.getAppId())));

				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
	}

	public static boolean check() {
		// Requires a level above 10, at least two minutes in this session and no other visible
		// window before looking at the ask count.
		if (check && !WindowManager.isAnyWindowVisible() && GameActivity.game.getUserLevel() > 10 && GameActivity.game.getMinutesPlayedInThisSession() >= 2) {
			long totalPlayingTime = GameActivity.game.getTotalMinutesPlayed();
			int timesAsked = F.toInt(GameActivity.dcm.getGameStateProperty("timesAskedForRating", "0"), 0);
			// Thresholds by ask count are 0 at 45 or more total minutes, 1 at 120 and 2 at 300.
			// From three asks on, nothing matches, so it never asks again. Example: one ask so far
			// and 100 minutes played does not qualify.
			if (timesAsked == 0 && totalPlayingTime >= 45 || timesAsked == 1 && totalPlayingTime >= 120 || timesAsked == 2 && totalPlayingTime >= 300) {
				checkInstance();
				// The texts are set on the instance before open(); open() then reuses it, because
				// checkInstance() creates nothing while an instance exists.
				instance.text.setText(GameActivity.string("rate_game_description", GameActivity.string("GAME_TITLE")));
				instance.ok.setText(GameActivity.string("rate_game"));
				open();
				// The incremented count is saved so the next threshold applies after a restart.
				GameActivity.dcm.setGameStateProperty("timesAskedForRating", timesAsked+1);
				check = false;
				return true;
			}
		}
		return false;
	}

}
