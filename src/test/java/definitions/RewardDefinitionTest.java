/*
 * Loads the test island before each test, then drives quests and tutorial tasks through
 * RewardDefinition, TutorialReward and RewardManager. Checks cover the cash and diamonds paid, the
 * money window, and which rewards getAllSorted still lists. tearDown closes windows and resets the
 * tutorial's static finished flag, so one test's tutorial state does not leak into the next.
 */
package definitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.Game;
import game.Launcher;

import gui.MoneyReceived;
import gui.Tutorial;

import java.util.ArrayList;

import managers.RewardManager;
import managers.WindowManager;

import objects.TestIsland;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Quests count game events and pay each level they reach; the tutorial's tasks come one at a time
 * and the last one finishes the tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardDefinitionTest {
	private Game game;

	@Before
	public void setUp() {
		game = TestIsland.load();
	}

	@After
	public void tearDown() throws Exception {
		WindowManager.closeAll();
		WindowManager.clear();
		// the tutorial keeps "finished" in a static
		Launcher.set(Tutorial.class, "isFinished", false);
	}

	/**
	 * Lists the keys of the tutorial rewards that getAllSorted still holds, which a finished
	 * reward leaves.
	 */
	private static ArrayList<String> availableTutorialTasks() {
		ArrayList<String> keys = new ArrayList<String>();
		for (RewardDefinition reward : RewardDefinition.getAllSorted())
			if (reward instanceof TutorialReward) keys.add(reward.getKey());
		return keys;
	}

	@Test
	public void eachLevelReachedIsPaidOnce() {
		RewardDefinition houses = RewardDefinition.get("HOUSES_BUILT");
		// Marked shown so the payout can be seen to reset it.
		houses.setShown(true);
		long cash = game.getAmountCash();

		// The first house reaches the first level: 200 cash, the money window, and 5 as the next
		// target.
		RewardDefinition.plusOne("HOUSES_BUILT");
		assertTrue(MoneyReceived.isOpen());
		assertEquals(cash + 200, game.getAmountCash());
		assertFalse(houses.isShown());
		assertEquals(5, houses.getNextValue());

		// The second house reaches no new level, so cash stays where it was.
		RewardDefinition.plusOne("HOUSES_BUILT");
		assertEquals(cash + 200, game.getAmountCash());
		assertEquals(25, houses.getProgressRelative(100));

		// a jump pays every level it passes, and the last one ends the quest
		RewardDefinition.setCurrentValue("HOUSES_BUILT", 50);
		// The four levels from 5 up to 50 add 500, 1000, 2500 and 5000 to the first 200.
		assertEquals(cash + 200 + 500 + 1000 + 2500 + 5000, game.getAmountCash());
		assertFalse(houses.isAvailable());
		assertFalse(RewardDefinition.getAllSorted().contains(houses));
	}

	@Test
	public void tutorialTasksComeOneAtATimeAndTheLastFinishesTheTutorial() {
		assertEquals("[TUTORIAL_BUILD_ROAD]", availableTutorialTasks().toString());
		// Tutorial tasks sort first but are left out of the visible list.
		assertTrue(RewardDefinition.getAllSorted().get(0) instanceof TutorialReward);
		assertFalse(RewardDefinition.getAllSortedAndVisible().get(0) instanceof TutorialReward);

		// a task done early is skipped when its turn comes
		TutorialReward.plusOne("TUTORIAL_BUILD_HOUSE");
		assertEquals("[TUTORIAL_BUILD_ROAD]", availableTutorialTasks().toString());
		// Three roads finish the road task, and the house task, already done, is passed over.
		RewardManager.roadsBuilt(3);
		assertEquals("[TUTORIAL_RELOCATE]", availableTutorialTasks().toString());

		long diamonds = game.getAmountDiamonds();
		RewardManager.objectRelocated();
		TutorialReward.plusOne("TUTORIAL_COLLECT_TOURIST");
		TutorialReward.plusOne("TUTORIAL_BUILD_RUNWAY");
		assertFalse(Tutorial.isFinished());
		// The last task finishes the completion reward and the tutorial; diamonds rise by 5 over
		// these steps.
		TutorialReward.plusOne("TUTORIAL_RECEIVE_FLIGHT");
		assertTrue(TutorialReward.getTutorialCompletionReward().isFinished());
		assertEquals(diamonds + 5, game.getAmountDiamonds());
		assertTrue(Tutorial.isFinished());
		assertTrue(availableTutorialTasks().isEmpty());
	}
}
