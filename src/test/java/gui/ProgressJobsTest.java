package gui;

import static game.Launcher.await;
import static game.Launcher.preset;
import static game.Launcher.resetNotices;
import static game.Launcher.text;
import static game.Launcher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.soldarix.ciabasis.R;

import definitions.RewardDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.Launcher;

import managers.WindowManager;

import objects.DestinationForPassengers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Progress and the tutorial with its hints, from the start as a player meets
 * them: the game loop's checks open the notices, the player closes them with their buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ProgressJobsTest {

	@After
	public void stop() throws Exception {
		Launcher.stop();
		resetNotices();
	}

	/** The guide's cloud, once it shows that text. */
	static View cloud(String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (Guide.instance != null && WindowManager.isVisible(CiaGuide.class.getName()) && text.equals(text(Guide.instance, R.id.speech_cloud)))
				return view(Guide.instance, R.id.speech_cloud);
			Launcher.idle(100);
		}
		throw new AssertionError("no guide: " + text);
	}

	@Test
	public void progressNoticesComeInTurnAndCreditWhatTheySay() throws Exception {
		// a player back after six minutes of play, with four flights to Rome and two bronze stars
		preset("tutorialStep", "9", "tutorialIsFinished", "1", "reward_MINUTES_PLAYED", "6", "rome_completed", "4", "bronzeMedals", "2");
		long passengers = GameState.getPassengers();
		Game game = Launcher.start();
		View hud = game.findViewById(R.id.quests).getRootView();

		DailyReward daily = await(DailyReward.class);
		assertEquals(passengers + 200, GameState.getPassengers());
		view(daily, R.id.daily_reward_thank_you).performClick();
		view(await(SaleNotification.class), R.id.close).performClick();

		// the fifth flight to Rome: a bronze star worth 200 XP, level 2, and with the third star
		// the Stonehenge landmark
		new DestinationForPassengers("rome").completed();
		MedalReward medal = await(MedalReward.class);
		assertEquals(200, GameState.getAmountXP());
		Launcher.idle(1600);
		view(medal, R.id.close).performClick();

		long cash = GameState.getAmountCash();
		LevelUp levelUp = await(LevelUp.class);
		assertEquals(2, GameState.getLevel());
		assertEquals(cash + 15000, GameState.getAmountCash());
		assertEquals(View.VISIBLE, view(levelUp, R.id.buildings).getVisibility());
		Launcher.idle(1600);
		view(levelUp, R.id.close_message).performClick();

		BuildingReward landmark = await(BuildingReward.class);
		Launcher.idle(1600);
		view(landmark, R.id.show_me).performClick();
		ShopMenu shop = await(ShopMenu.class);
		assertEquals(ShopMenu.Type.LANDMARK, ShopMenu.getActiveType());
		view(shop, R.id.close_shopmenu).performClick();

		// the quests row and the rewards list open a quest's progress
		ViewGroup quests = (ViewGroup) hud.findViewById(R.id.quests);
		Launcher.idle(1200);
		RewardDefinition first = RewardDefinition.getAllSorted().get(0);
		quests.getChildAt(0).performClick();
		assertEquals(first.getDescription(), text(await(RewardProgress.class), R.id.reward_title));
		assertTrue(first.isShown());
		view(await(RewardProgress.class), R.id.reward_close).performClick();

		hud.findViewById(R.id.button_rewards).performClick();
		RewardList list = await(RewardList.class);
		ViewGroup rows = (ViewGroup) view(list, R.id.items);
		assertEquals(RewardDefinition.getAllSortedAndVisible().size(), rows.getChildCount());
		rows.getChildAt(1).performClick();
		assertEquals(RewardDefinition.getAllSortedAndVisible().get(1).getDescription(), text(await(RewardProgress.class), R.id.reward_title));
	}

	@Test
	public void aNewPlayerIsWalkedThroughTheTutorial() throws Exception {
		Game game = Launcher.start();
		View hud = game.findViewById(R.id.quests).getRootView();

		Tutorial welcome = await(Tutorial.class);
		assertEquals(game.getString(R.string.tutorial_step_1_title), text(welcome, R.id.tutorial_title));
		view(welcome, R.id.button_continue).performClick();

		// the first task in the quests row; its button still works while the task shows
		Launcher.idle(1200);
		((ViewGroup) hud.findViewById(R.id.quests)).getChildAt(0).performClick();
		assertEquals(game.getString(R.string.reward_build_a_road_description), text(await(TutorialRewardProgress.class), R.id.tutorial_content));
		hud.findViewById(R.id.button_road).performClick();
		cloud(game.getString(R.string.guide_build_roads));
		view(await(TutorialRewardProgress.class), R.id.reward_close).performClick();
		hud.findViewById(R.id.button_cancel).performClick();

		// steps 2 to 8: Sarah's clouds, which a tap dismisses, and Tom's and Alex's windows
		for (int step = 2; step <= 8; step++) {
			if (step == 6 || step == 7) {
				view(await(Tutorial.class), R.id.button_continue).performClick();
			} else {
				cloud(game.getString(R.string.class.getField("tutorial_step_" + step).getInt(null))).performClick();
			}
		}
		await(SaleNotification.class);
		assertEquals("9", GameActivity.dcm.getGameStateProperty("tutorialStep"));
		assertFalse(Tutorial.check());
	}
}
