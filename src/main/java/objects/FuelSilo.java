package objects;

/**
 * Fuel silo: every READY or upgrading silo adds its storage to the player's fuel limit
 * (FuelDepot.getMaxFuel).
 */
public class FuelSilo extends GridObject {
	public static final String KEY = "fuelsilo";
	public static final int STORAGE = 500;
	public static final int UPGRADE_STORAGE = 250;
	public static final int MAX_UPGRADELEVEL = 5;
	public static final int UPGRADECOST_GOLD = 20;

	public FuelSilo(Integer id, String key, int state) {
		super(id, key, state);
	}

	public int getStorage() {
		// Example: level 2 gives 2*250+500 = 1000.
		return getCurrentUpgradeLevel()*UPGRADE_STORAGE + STORAGE;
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
