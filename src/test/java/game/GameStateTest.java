package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		assertEquals("60", map.get("touristpoints"));
		assertEquals("300000", map.get("cash"));
		assertTrue(map.get("island").contains("terminal.png("));
	}
}
