/*
 * Models a storage building that adds capacity to the player's shared cargo limit and produces a
 * fixed amount of cargo at timed intervals. update() drives the cycle. It starts a PROFIT_TIME
 * timer when the facility is ready and drops the timer during construction or upgrade. Once the
 * timer expires and storage is not full, update() fills cargoToCollect and shows the cargo icon. A
 * click on that icon calls collectProfit(), which moves the cargo into GameState, restarts the
 * timer and saves. The static TOTAL_STORAGE caches the summed capacity of all facilities, and
 * setState() clears it whenever a facility's state actually changes.
 */
package objects;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.IsometricGame;

import game.Game;
import game.GameState;
import game.Sfx;

import java.util.ArrayList;
import java.util.HashMap;

public class CargoFacility extends GridObject {
	public static final String KEY = "cargofacility";
	public static final int UPGRADECOST_GOLD = 25;
	public static final int UPGRADE_STORAGE = 50;
	public static final int MAX_UPGRADELEVEL = 10;
	public static final int PROFIT_TIME = 1200; //seconds
	public static final int PROFIT_CARGO = 125;
	public static final int STORAGE = 200; //Default Storage
	/**
	 * Cached sum of all counted facilities' storage; zero means getMaxCargoStorage() must rescan
	 * the units.
	 */
	public static int TOTAL_STORAGE = 0; 
	
	protected Alert profitTimer;
	/**
	 * Either 0 or PROFIT_CARGO; update() fills it when the timer has expired and collectProfit()
	 * empties it.
	 */
	private int cargoToCollect = 0;

	public CargoFacility(Integer id, String key, int state) {
		super(id, key, state);
	}

	//---------------------------------------------
    //  Static methods
    //---------------------------------------------
	public static boolean isUnlocked(){
		// A missing or unparsable unlockLevel reads as 0, so the building is then available from
		// the start.
		return F.toInt(ObjectDefinition.getProperty(KEY,"unlockLevel"),0) <= GameState.getLevel();
	}
	
	public static boolean isStorageFull() {
		return (GameState.getAmountCargo() >= getMaxCargoStorage());
	}
	
	/**
	 * Zeroing the cache makes the next getMaxCargoStorage() call rebuild it from the current
	 * units.
	 */
	public static void recalculateTotalCargoStorage() {
		TOTAL_STORAGE = 0;
	}
	
	public static int getMaxCargoStorage() {
		// A cached total of 0 triggers a full scan, so with no counted facility every call
		// rescans.
		if(TOTAL_STORAGE<=0) {
				TOTAL_STORAGE = 0;
				ArrayList <StaticUnit> units = GameState.getUnits();
				for (StaticUnit unit : units) {
					// Only READY or UPGRADE facilities count; ones still under construction or in
					// any other state add nothing.
					if (unit instanceof CargoFacility && (unit.getState() == Game.STATE_READY || unit.getState() == Game.STATE_UPGRADE)) {
						TOTAL_STORAGE += ((CargoFacility)unit).getStorage();
					}
				}	
			return TOTAL_STORAGE;
		}
		else {
			return TOTAL_STORAGE;
		}

	}
	
	public int getStorage() {
		// Base 200 plus 50 per level, e.g. level 3 gives 3*50+200 = 350, and MAX_UPGRADELEVEL 10
		// gives 700.
		return (getCurrentUpgradeLevel()*UPGRADE_STORAGE + STORAGE);
	}
	
	@Override
	public void setState(int state){
		int prevState = getState();
		super.setState(state);
		// Invalidates the shared cache only on a real state change, because state decides whether
		// this facility counts toward the total.
		if (prevState != getState()){
			recalculateTotalCargoStorage();
		}
	}

	//---------------------------------------------
    // Implementations
    //---------------------------------------------
	@Override
	public int getUpgradeMaxLevel() {
		return MAX_UPGRADELEVEL;
	}
	
	@Override
	public long getUpgradeCostCash() {
		return 0;
	}
	
	@Override
	public long getUpgradeCostGold() {
		return UPGRADECOST_GOLD;
	}
	
	@Override
	public long getUpgradeCostDiamonds() {
		return 0;
	}

	@Override
	public long getGoldCostWhenMaximumReached(){
		return 100;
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
	public boolean mayUpgrade(){
		return (getState()==Game.STATE_READY && getCurrentUpgradeLevel()<getUpgradeMaxLevel());
	}
	
	@Override
	public boolean mayDemolish(){
		return true;
	}

	
	//---------------------------------------------
    // Methods
    //---------------------------------------------
	public int getCargoToCollect(){
		return cargoToCollect;
	}
	
	public Long getProfitExpirationTimeStamp(){
		// Null while constructing or upgrading or without a timer; getObjectProperties() then
		// stores the text "null".
		return ((profitTimer!=null) && (getState()!=Game.STATE_CONSTRUCTION) && (getState()!=Game.STATE_UPGRADE)) ? profitTimer.getExpirationTimeStamp() : null;
	}

	public void setProfitTimeStamp(Long yyyymmddhhmmss){
		// A null stamp leaves the existing timer untouched.
		if (yyyymmddhhmmss!=null){
			profitTimer = new Alert(yyyymmddhhmmss);
		}
	}
	
	private boolean isProfitIconVisible(){
		boolean isProfitLabelVisible = false;
		try{
			if ((icon != null) && (icon.isVisible())){
				// The icon's image path is the only signal click() uses to know that cargo is
				// waiting; any exception counts as not visible.
				if (icon.getImagePath()!=null && icon.getImagePath().equalsIgnoreCase("images/icon_cargo.png")){
					isProfitLabelVisible = true;
				}
			}
		}catch(Exception e){}
		return isProfitLabelVisible;
	}
	
	@Override
	public boolean click() {
		// In destroy or relocate mode the tap never collects and goes straight to the default
		// handling.
		if ((getState()==Game.STATE_READY) && (IsometricGame.getMode()!=IsometricGame.Mode.DESTROY) && (IsometricGame.getMode()!=IsometricGame.Mode.RELOCATE)){
			if ((isProfitIconVisible()) && (collectProfit())){
				// cargo was collected
				return true;
			}
			else{
				return super.click(); // show menu or zoom into field
			}
		}		
		return super.click(); // show menu or zoom into field
	}	
	
	public boolean collectProfit(){
		boolean result = false;
		if ((cargoToCollect>0) && (getState()==Game.STATE_READY)){					
			// Add cargo to game state
			long cargoAdded = GameState.addCargo(cargoToCollect);
			// If GameState accepts nothing, cargoToCollect and the timer stay as they are, but the
			// method still returns true, so click() treats the tap as handled.
			if (cargoAdded>0){
				ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
				pairs.add(new ProfitLabel(Image.fromCache("images/icon_cargo.png"), cargoAdded));	
				// Cleared only after a successful add, so rejected cargo stays available for a
				// later tap.
				cargoToCollect = 0;

				// Reset profitTimer
				profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);
				// Collect profit
				if (pairs.size()>0){					
					createLabels(pairs);
					animateProfitLabels();
				}
				// Hiding the icon keeps a second tap from collecting again before update() shows
				// it next cycle.
				icon.setImagePath("images/icon_transparent.png");
				Sfx.collect();
				saveToDb();	
			}
			result = true;
		}
		return result;
	}	
	
	public String timeUntilProfit(){
		// Without a timer the full 1200-second period is shown.
		return F.timeFormat((profitTimer==null) ? PROFIT_TIME : profitTimer.getTimeLeftSeconds());
	}
	
	public static String getConstructionDetails(){
			return null;
	}
	
	@Override
	public boolean startUpgrade() {
		boolean success = false;

		if ((getState()==Game.STATE_READY) && (mayUpgrade())){
	  		// Start upgrade
    		upgradeTimer = Alert.setRelativeExpirationSeconds(this.getUpgradeTime());
    		// Entering UPGRADE clears the storage cache, and the next update() drops the profit
    		// timer.
    		setState(Game.STATE_UPGRADE);
    		// Deducts the fixed 25 gold; the cash and diamond costs are 0.
    		GameState.substractGold(getUpgradeCostGold()); //substract gold
    		activateUpdateIcon();
    		Sfx.construction();
    		success = true;
		}
		return success;
	}
	
	@Override
	public String getSummary(){
		String summary = "";
		if (getState()==Game.STATE_CONSTRUCTION){
			summary = GameActivity.instance.getResources().getString(R.string.construction_time_left,F.timeFormat(getConstructionTimeLeftSeconds()));
		}
		else if (getState()==Game.STATE_UPGRADE){
			summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level,getCurrentUpgradeLevel()+1)+"\n\n"+
					  GameActivity.instance.getResources().getString(R.string.upgrade_time_left,F.timeFormat(getUpgradeTimeLeftSeconds()));
		}
		else if (getState()==Game.STATE_DEMOLISH){
			summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left,F.timeFormat(getDemolishTimeLeftSeconds()));
		}
		else if (checkForRoad() && !hasRoad()){
			summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		}
		else{
			// A full store shows the inactive text instead of the production countdown, with a
			// variant depending on whether another upgrade is possible.
			if(isStorageFull()) {
				if (getCurrentUpgradeLevel()<getUpgradeMaxLevel()){
					summary = GameActivity.instance.getResources().getString(R.string.cargofacility_inactive_can_upgrade,getStorage(),getMaxCargoStorage());				
				}
				else{
					summary = GameActivity.instance.getResources().getString(R.string.cargofacility_inactive_cannot_upgrade,getStorage(),getMaxCargoStorage());				
				}
			}
			else{			
				summary = GameActivity.instance.getResources().getString(R.string.cargofacility_active,PROFIT_CARGO,timeUntilProfit(),getStorage(),getMaxCargoStorage());				
			}		
			if (getCurrentUpgradeLevel()<getUpgradeMaxLevel()){
				String cost = "";
				// Cash cost is 0, so this chain always ends in the gold branch, giving e.g. "25
				// gold".
				if (getUpgradeCostCash()>0){
					cost = F.numberFormat(getUpgradeCostCash(),false)+" "+GameActivity.instance.getResources().getString(R.string.cash);
				}
				else if (getUpgradeCostGold()>0){
					cost = F.numberFormat(getUpgradeCostGold(),false)+" "+GameActivity.instance.getResources().getString(R.string.gold);
				}
				else if (getUpgradeCostDiamonds()>0){
					cost = F.numberFormat(getUpgradeCostDiamonds(),false)+" "+GameActivity.instance.getResources().getString(R.string.diamonds);
				}
				summary += "\n"+GameActivity.instance.getResources().getString(R.string.cargofacility_upgrade,UPGRADE_STORAGE,cost);
			}
		}
		return summary;
	}	
	
	public boolean isProfitCollectable(){
		// Requires a timer that has run out and free storage, so production pauses while the
		// shared store is full.
		return ((profitTimer!=null) && (profitTimer.getTimeLeftSeconds()<=0) && !isStorageFull());
	}	
	
	/**
	 * Per-instance flag, true until the first update that finds a profit timer and saves.
	 */
	private boolean saveToDB = true; // saves once on the first update that has a profit timer

	@Override
	public void update(boolean force) {
		// Before loading completes only forced updates run, so timers are not created from partly
		// loaded state.
		if ((Game.isLoadingCompleted()) || force){
			
			// A ready facility without a timer, e.g. just finished building, starts its first
			// production period and saves it.
			if ((getState()==Game.STATE_READY) && (profitTimer==null)){
				profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);
				saveToDb();
			}
			else if ((getState()==Game.STATE_UPGRADE) || (getState()==Game.STATE_CONSTRUCTION)){
				profitTimer = null;
			}
				
			if ((saveToDB) && (profitTimer!=null)){
				saveToDb();	
				saveToDB = false;
			}
			
			// The superclass update runs after the timer handling, so it sees the current timer
			// state.
			super.update(force);
			
			
			// Production needs a ready facility not marked for demolition and, where roads are
			// checked, a road connection.
			if ((getState()==Game.STATE_READY) 
				&& !isMarkedForDemolishing() 
				&& (!checkForRoad() || hasRoad())
				){
				if (isProfitCollectable()){
					// Filled only when empty, so repeated updates during one expired period never
					// add more than PROFIT_CARGO.
					if (cargoToCollect==0){
						cargoToCollect = PROFIT_CARGO;
					}		
					if (profitTimer==null){
						profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);
					}
					if (cargoToCollect>0){
						// The visible cargo icon is what lets click() call collectProfit().
						icon.setImagePath("images/icon_cargo.png");
					}
					else if (((profitTimer==null) || (profitTimer.getTimeLeftSeconds()>=0))){
						if (isProfitIconVisible()){
							icon.setImagePath("images/icon_transparent.png");
						}
					}
				}
				else{
					// While the timer is still running or storage is full, the icon stays hidden.
					icon.setImagePath("images/icon_transparent.png");
				}
			}		
		}			
	}
	
	@Override
	public HashMap<String,String> getObjectProperties(){
	  	HashMap<String,String> properties = super.getObjectProperties();
 		properties.put("profitTimeStamp", ""+getProfitExpirationTimeStamp());
 		return properties;
	}
}
