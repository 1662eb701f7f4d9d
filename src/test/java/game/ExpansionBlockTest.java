/*
 * Loads the test island, then checks an ExpansionBlock's prices in cash, gold and diamonds.
 * Unlocking block 3,5 must open its tiles to building once and record it in game state. A sale
 * lowers the cash price.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import definitions.ExpansionDefinition;

import engine.GameActivity;

import objects.TestIsland;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Buying land: a block's prices, and its unlock that opens its tiles for building.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionBlockTest {

	@Before
	public void setUp() {
		TestIsland.load();
	}

	@Test
	public void aBoughtBlockOpensItsTilesOnce() {
		// On the test island block 3,5 starts locked and 4,5 open, so tile 24,40 is closed and a
		// hotel at 26,44 can't be built.
		ExpansionBlock block = new ExpansionBlock(3, 5);
		assertFalse(block.isUnlocked());
		assertTrue(new ExpansionBlock(4, 5).isUnlocked());
		assertEquals(60000, block.getCostCash());
		assertEquals(100, block.getCostGold());
		assertEquals(20, block.getCostDiamonds());
		assertFalse(Game.grid.getTile(24, 40).isUnlocked());
		assertFalse(TestIsland.drag("hotel1", 26, 44).build());
		// Dragged objects are released, so the later drag starts anew.
		GameState.releaseDraggedObjects();

		assertTrue(block.unlock());
		assertTrue(block.isUnlocked());
		// Block 3,5 covers tiles 24 to 31 across and 40 to 47 down, eight per side: 31,47 opens
		// while 31,48 stays locked.
		assertTrue(Game.grid.getTile(24, 40).isUnlocked());
		assertTrue(Game.grid.getTile(31, 47).isUnlocked());
		assertFalse(Game.grid.getTile(31, 48).isUnlocked());
		assertEquals("1", GameActivity.dcm.getGameStateProperty("expansion[3,5]"));
		assertEquals(1, ExpansionDefinition.expansionsExecuted());
		assertFalse(block.unlock());
		assertTrue(TestIsland.drag("hotel1", 26, 44).build());
	}

	@Test
	public void onSaleABlockCostsAQuarterLess() {
		// A sale ending a minute from now takes a quarter off the price: 60000 becomes 45000.
		GameActivity.dcm.setApiProperty("sale.expansion", String.valueOf(System.currentTimeMillis() + 60000));
		assertEquals(45000, new ExpansionBlock(3, 5).getCostCash());
	}
}
