package objects;

/**
 * Fuel pump: makes getCurrentProfit() fuel once per PROFIT_TIME, added by itself up to the fuel
 * limit of the depots and silos.
 */
public class FuelPump extends FuelProducer {
	public static final String KEY = "fuelpump";
	public static final int PROFIT_FUEL = 25;
	public static final int UPGRADE_PROFIT = 10;
	public static final int MAX_UPGRADELEVEL = 5;
	public static final int UPGRADECOST_GOLD = 10;

	public FuelPump(Integer id, String key, int state) {
		super(id, key, state);
	}

	/**
	 * Fuel made per PROFIT_TIME, e.g. 45 at level 2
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
	public long getUpgradeCostGold() {
		return UPGRADECOST_GOLD;
	}
}
