package objects;

import game.Game;
import game.GameState;

import java.util.ArrayList;

/**
 * Fuel depot: every READY depot holds STORAGE fuel of the player's fuel limit (fuel silos add
 * theirs), and makes getCurrentProfit() fuel once per PROFIT_TIME, added by itself up to that
 * limit.
 */
public class FuelDepot extends FuelProducer {
	public static final String KEY = "fueldepot";
	public static final int STORAGE = 200;
	public static final int PROFIT_FUEL = 10;
	public static final int UPGRADE_PROFIT = 5;
	public static final int MAX_UPGRADELEVEL = 5;
	public static final int UPGRADECOST_CASH = 10000;

	public FuelDepot(Integer id, String key, int state) {
		super(id, key, state);
	}

	/**
	 * The fuel limit: the storage of the depots and silos that are ready or upgrading.
	 */
	public static int getMaxFuel() {
		int max = 0;
		ArrayList<StaticUnit> units = GameState.getUnits();
		for (StaticUnit unit : units) {
			if (unit.getState() == Game.STATE_READY || unit.getState() == Game.STATE_UPGRADE) {
				if (unit instanceof FuelDepot) {
					max += STORAGE;
				} else if (unit instanceof FuelSilo) {
					max += ((FuelSilo)unit).getStorage();
				}
			}
		}
		return max;
	}

	/**
	 * Fuel made per PROFIT_TIME, e.g. 20 at level 2
	 */
	@Override
	public int getCurrentProfit() {
		return PROFIT_FUEL + getCurrentUpgradeLevel()*UPGRADE_PROFIT;
	}

	@Override
	public int getUpgradeMaxLevel() {
		return MAX_UPGRADELEVEL;
	}

	@Override
	public long getUpgradeCostCash() {
		return UPGRADECOST_CASH;
	}
}
