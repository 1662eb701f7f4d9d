package game;

import common.F;

import definitions.ExpansionDefinition;
import definitions.ObjectDefinition;

import engine.Tile;

import managers.ApiManager;

/**
 * One block of ExpansionDefinition.SIZE x SIZE tiles that the player can buy. Its prices are the
 * object definition of its game state name, e.g. "expansion[3,5].costCash"; a quarter off while
 * expansions are on sale. BuyLand takes the payment.
 */
public class ExpansionBlock {
	private int x, y;
	private ExpansionDefinition definition;

	/**
	 * x, y count blocks, not tiles
	 */
	public ExpansionBlock(int x, int y) {
		this.x = x;
		this.y = y;
		definition = new ExpansionDefinition(x, y);
	}

	private int getCost(String property) {
		int cost = F.toInt(ObjectDefinition.getProperty(definition.getName(), property), 0);
		return ApiManager.isExpansionSale() ? cost * 75 / 100 : cost;
	}

	public int getCostCash() {
		return getCost(ExpansionDefinition.COST_CASH);
	}

	public int getCostGold() {
		return getCost(ExpansionDefinition.COST_GOLD);
	}

	public int getCostDiamonds() {
		return getCost("costDiamonds");
	}

	public boolean isUnlocked() {
		return definition.isAlreadyExecuted();
	}

	/**
	 * Records the block as bought and opens its tiles; false if it was bought already.
	 */
	public boolean unlock() {
		if (!definition.execute()) {
			return false;
		}
		openTiles();
		GameState.islandChanged();
		return true;
	}

	/**
	 * Opens the block's tiles on the grid.
	 */
	public void openTiles() {
		for (int ty = y * ExpansionDefinition.SIZE; ty < (y + 1) * ExpansionDefinition.SIZE; ty++) {
			for (int tx = x * ExpansionDefinition.SIZE; tx < (x + 1) * ExpansionDefinition.SIZE; tx++) {
				Tile tile = Game.grid.getTile(tx, ty);
				if (tile != null) tile.setUnlocked(true);
			}
		}
	}
}
