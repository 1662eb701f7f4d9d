/*
 * Redeems codes through the social window against a local GameServer that knows one code, WELCOME,
 * paying five diamonds. AsyncTasks run inline through the overridden executor, so a click's
 * request finishes before redeem's idle returns. The redeem helper reopens the window on each
 * call, since a successful redeem closes it. Lower-case "welcome" is accepted and a later
 * "WELCOME" is refused as used, so codes match regardless of case.
 */
package managers;

import static game.Launcher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import engine.GameActivity;

import game.Game;

import gui.ErrorMessage;
import gui.MoneyReceived;
import gui.SocialOptions;

import java.time.Duration;
import java.util.Properties;

import objects.TestIsland;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.GameServer;

/**
 * Redeeming a code in the social window against the game-server stand-in: the reward is credited
 * once, the code is refused after that, and an empty code never reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerRedeemTest {
	private Game game;
	private GameServer server;

	@After
	public void tearDown() {
		WindowManager.closeAll();
		WindowManager.clear();
		// The test starts the server itself, so it is stopped here for the next test.
		server.stop();
	}

	/** The window on top. */
	private View top() {
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		// The most recently added view in the content frame, which is the window opened last.
		return content.getChildAt(content.getChildCount() - 1);
	}

	private void redeem(String code) {
		// Opened on each call because a successful redeem closes the window.
		SocialOptions.open();
		((EditText) game.findViewByName(top(), "redeem_code_input")).setText(code);
		game.findViewByName(top(), "redeem_code_button").performClick();
		idle();
	}

	private String errorMessage() {
		assertTrue(ErrorMessage.isOpen());
		String text = ((TextView) game.findViewByName(top(), "errormessage")).getText().toString();
		// Closing and then idling one second removes the error window's view, so the next top()
		// finds the window opened after it.
		WindowManager.closeAll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return text;
	}

	@Test
	public void aCodeIsUsedOnceAndAnEmptyOneIsRefused() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		game = TestIsland.load();
		Properties settings = new Properties();
		// The three numbers are paid out; the test expects exactly five more diamonds, from the
		// last of them.
		settings.setProperty("code.WELCOME", "0,0,5");
		server = new GameServer(game, GameActivity.string(game, "API_URL"), settings);
		server.start();
		// the first API call of the start brings the player's userKey
		ApiManager.forceNextApiCallToServer();
		ApiManager.isPayingUser();
		// Taken after the startup call, so later differences count only what redeem paid.
		long diamonds = game.getAmountDiamonds();

		// A blank code is refused before any request, with the empty-code message.
		redeem(" ");
		assertEquals(GameActivity.string("social_empty_code"), errorMessage());

		redeem("welcome");
		assertFalse(SocialOptions.isOpen());
		assertTrue(MoneyReceived.isOpen());
		assertEquals(diamonds + 5, game.getAmountDiamonds());
		WindowManager.closeAll();

		// Same code in another case: refused, and the diamonds stay at plus five.
		redeem("WELCOME");
		assertEquals(GameActivity.string("social_code_already_used_giftcode"), errorMessage());
		assertEquals(diamonds + 5, game.getAmountDiamonds());
	}
}
