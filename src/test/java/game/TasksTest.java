/*
 * In DESTROY mode, a click on a unit marks it for demolition. demolishMarkedObjects() removes a
 * marked road at once and starts the demolition of a marked building. It then returns the game to
 * DEFAULT mode.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engine.IsometricGame;

import objects.StaticUnit;
import objects.TestIsland;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Destroy mode: what was tapped is marked, and OK demolishes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	@Before
	public void setUp() {
		TestIsland.load();
	}

	@Test
	public void markedTracksGoAtOnceAndMarkedBuildingsStartTheirDemolition() {
		IsometricGame.setMode(IsometricGame.Mode.DESTROY);
		StaticUnit road = TestIsland.unit(12);
		StaticUnit park = TestIsland.unit(2);
		StaticUnit terminal = TestIsland.unit(18);
		assertTrue(road.click());
		assertTrue(park.click());
		// The terminal's click result is not asserted; the test only checks that it stays
		// unmarked.
		terminal.click();
		assertTrue(road.isMarkedForDemolishing());
		assertTrue(park.isMarkedForDemolishing());
		assertEquals(false, terminal.isMarkedForDemolishing());

		Tasks.demolishMarkedObjects();
		// The road leaves both the grid tile at 39, 47 and the unit list.
		assertNull(Game.grid.getTile(39, 47).getObject());
		assertEquals(false, GameState.getUnits().contains(road));
		// The park stays a unit in STATE_DEMOLISH and loses its mark.
		assertEquals(Game.STATE_DEMOLISH, park.getState());
		assertEquals(false, park.isMarkedForDemolishing());
		assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());
	}
}
