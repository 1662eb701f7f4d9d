package objects;

import common.Alert;

import game.Game;
import game.GameState;

import java.util.HashMap;

import managers.RewardManager;

/**
 * A building that makes getCurrentProfit() fuel once per PROFIT_TIME, added by itself up to the
 * fuel limit of the depots and silos (fuel depots and pumps).
 */
public abstract class FuelProducer extends GridObject {
	public static final int PROFIT_TIME = 600; //seconds

	protected Alert profitTimer;

	public FuelProducer(Integer id, String key, int state) {
		super(id, key, state);
	}

	public abstract int getCurrentProfit();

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
