package objects;

import common.Alert;

import game.Game;
import game.GameState;

import java.util.ArrayList;
import java.util.HashMap;

import managers.RewardManager;

/**
 * Fuel depot: every READY depot holds STORAGE fuel of the player's fuel limit (fuel silos add
 * theirs), and makes getCurrentProfit() fuel once per PROFIT_TIME, added by itself up to that
 * limit.
 */
public class FuelDepot extends GridObject {
	public static final String KEY = "fueldepot";
	public static final int STORAGE = 200;
	public static final int PROFIT_TIME = 600; //seconds
	public static final int PROFIT_FUEL = 10;
	public static final int UPGRADE_PROFIT = 5;
	public static final int MAX_UPGRADELEVEL = 5;
	public static final int UPGRADECOST_CASH = 10000;

	protected Alert profitTimer;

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

	@Override
	public Alert getProfitTimer() {
		return profitTimer;
	}

	@Override
	public void setProfitTimer(Alert timer) {
		profitTimer = timer;
	}

	@Override
	public int getProfitTime() {
		return PROFIT_TIME;
	}

	@Override
	public void update(boolean force) {
		if (Game.isLoadingCompleted() || force) {
			if (getState() == Game.STATE_READY && profitTimer == null) {
				profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);
				saveToDb();
			} else if (getState() == Game.STATE_UPGRADE || getState() == Game.STATE_CONSTRUCTION) {
				profitTimer = null;
			}

			super.update(force);

			// The fuel goes straight into the tank; a full tank lets this batch go.
			if (getState() == Game.STATE_READY && !isMarkedForDemolishing() && profitTimer != null && profitTimer.isExpired()) {
				if (GameState.addFuel(getCurrentProfit()) > 0) {
					RewardManager.fuelCollected();
				}
				profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);
				saveToDb();
			}
		}
	}

	@Override
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> properties = super.getObjectProperties();
		properties.put("profitTimeStamp", profitTimer != null ? String.valueOf(profitTimer.getExpirationTimeStamp()) : "");
		return properties;
	}
}
