/*
 * Window telling the player the game is maxed out, with a close button and a button that opens a
 * web page in the browser. It follows the same single-instance pattern as the other windows: open
 * inflates and shows it, and hide clears the instance. check shows it at most once per recheck and
 * no more than once an hour, storing the time of the last display in game state.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.GameActivity;

import gui.component.Button;

import managers.WindowManager;

public class MaxedOut extends Window {
	private static MaxedOut instance = null;
	private View close;
	private Button halloffame;

	/**
	 * One-shot flag, set by recheck and cleared by the first check that gets past the visibility
	 * test.
	 */
	private static boolean check = true;

	private MaxedOut() {
		super(R.layout.maxed_out);
	}

	public static void open() {
		if (!isOpen()) {
			checkInstance();
			((TextView) instance.getView().findViewById(R.id.description))
					.setText(GameActivity.instance.getResources().getString(
									R.string.maxed_out_description_premium,
									GameActivity.instance.getResources().getString(R.string.GAME_TITLE),
									"vip@game-studio.example"));
			instance.show();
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
			instance = new MaxedOut();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(MaxedOut.class
				.getName()));
	}

	@Override
	public void getElements() {
		View view = getView();
		close = view.findViewById(R.id.close);
		halloffame = (Button) view.findViewById(R.id.button_hall_of_fame);
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus())
					hide();
			}
		});

		halloffame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					String url = "http://www.game-studio.example/vips-wall-of-fame/";
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					GameActivity.instance.startActivity(browserIntent);
				}
			}
		});

	}

	public static void recheck() {
		check = true;
	}

	public static boolean check() {
		if (!check || WindowManager.isAnyWindowVisible())
			return false;
		// The flag is cleared before the time and maxed-out tests, so a check that declines waits
		// for the next recheck.
		check = false;

		long lastShown = F.toLong(GameActivity.dcm
				.getGameStateProperty("lastMaxedOutMessageShown"), 0);

		long now = F.getYYYYMMDDHHSS();
		boolean show = true;

		if (lastShown != 0) {
			// Shown again only after 3600 seconds: a difference of 1800 suppresses it, while 3600
			// or more allows it.
			long diff = F.getSecondsDiff(lastShown, now);
			if (diff < 3600)
				show = false;
		}

		if (show && LevelDefinition.isMaxedOut()) {
			// The timestamp is saved only when the window actually opens.
			GameActivity.dcm.setGameStateProperty("lastMaxedOutMessageShown",
					now);
			open();
			return true;
		}
		return false;
	}
}
