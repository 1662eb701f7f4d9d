/*
 * Checks the static GameState against the island that TestIsland.load() builds before each test:
 * the map uploaded to the server, the starting amounts after a reset, the unit list after removal,
 * and facility counts after a second load.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.GameActivity;

import objects.TestIsland;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the game state tells the server about the island.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStateTest {

	@Before
	public void setUp() {
		TestIsland.load();
	}

	@Test
	public void theUploadMapHoldsTheStoredAmountsAndTheIsland() {
		GameState.addTouristPoints(10);
		java.util.HashMap<String, String> map = GameState.toHashMap();
		// Adding 10 gives "60", so the loaded island holds 50 tourist points.
		assertEquals("60", map.get("touristpoints"));
		assertEquals("300000", map.get("cash"));
		assertTrue(map.get("island").contains("terminal.png("));
	}

	@Test
	public void aResetGivesTheStartingAmountsWhileFuelIsHeld() {
		GameState.substractCash(1000);
		assertTrue(GameState.getAmountFuel() > 0);
		// Cash returns to 300000 after the 1000 taken above.
		GameState.reset();
		assertEquals(300000, GameState.getAmountCash());
		assertEquals(50, GameState.getPassengers());
	}

	@Test
	public void theUnitsReadAfterAllAreRemovedAreNone() {
		assertFalse(GameState.getUnits().isEmpty());
		GameState.removeAllObjects();
		assertTrue(GameState.getUnits().isEmpty());
	}

	@Test
	public void aSecondIslandIsLoadedWithItsOwnFacilityCounts() {
		// While loading is marked incomplete, the first island counts no runway.
		GameActivity.setLoadingCompleted(false);
		assertEquals(0, GameState.countFacilities("runway1"));
		GameActivity.setLoadingCompleted(true);
		TestIsland.buildReady("runway1", 50, 42);
		TestIsland.load();
		GameActivity.setLoadingCompleted(false);
		assertEquals(1, GameState.countFacilities("runway1"));
	}
}
