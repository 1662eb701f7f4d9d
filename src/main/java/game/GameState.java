package game;

import common.F;

import data.DataCollection;

import definitions.LevelDefinition;
import definitions.ObjectDefinition;
import definitions.RewardDefinition;

import drawables.Image;

import engine.GameActivity;
import engine.IsometricGame;

import gui.LevelUp;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

import managers.DataManager;
import managers.FloatingExchangeManager;
import managers.ObjectManager;
import managers.RewardManager;

import objects.CargoFacility;
import objects.FuelDepot;
import objects.MovingUnit;
import objects.StaticUnit;
import objects.Terminal;

import vehicles.Airplane;
import vehicles.FriendAirplane;
import vehicles.OwnAirplane;

public class GameState {
	public final static int SPEED = 1;

	private static boolean unitsChanged 			= false;
	private static long lastSubstractionCashTime 	= 0;
	private static long lastSubstractionGoldTime 	= 0;
	private static long lastSubstractionDiamondsTime= 0;
	private static long lastSubstractionCashAmount 	= 0;
	private static long lastSubstractionGoldAmount 	= 0;
	private static long lastSubstractionDiamondsAmount	= 0;

	private static String userKey = null;

	private static long cash = 0;
	private static long gold = 0;
	private static long diamonds = 0;
	private static long xp = 0;
	private static long fuel = 0;
	private static long passengers = 0;
	private static long cargo = 0;
	private static long touristPoints = 0;

	private static ArrayList<StaticUnit> unitsClone = new ArrayList<StaticUnit>();
	private static ArrayList<StaticUnit> units 		= new ArrayList<StaticUnit>();
	private static ArrayList<Airplane> airplanes 	= new ArrayList<Airplane>();


	private static final int initCash 			= 300000;
	private static final int initGold 			= 200;
	private static final int initDiamonds 		= 20;
	private static final int initFuel			= 100;
	private static final int initPassengers		= 50;
	private static final int initCargo			= 0;
	private static final int initTouristPoints 	= 50;

	/*
	 * Adds one to the session counter, unless the last counted session
	 * started less than 15 minutes ago, then restores the variables.
	 */
	public static void init(){
		long now = F.getYYYYMMDDHHSS();
		long lastlogin = F.toLong(GameActivity.dcm.getGameStateProperty( "lastsession", null ), 0);

		// lastsession only moves forward when a session is counted, so the 15-minute window runs
		// from the start of the last counted session, not from the last launch. A stored value of
		// 0 or a missing one always counts.
		if(lastlogin == 0 || F.getSecondsDiff(lastlogin, now) >= 15*60){
			int logincount = F.toInt(GameActivity.dcm.getGameStateProperty( "sessions", null ), 0);
			GameActivity.dcm.setGameStateProperty( "sessions", (logincount+1));
			GameActivity.dcm.setGameStateProperty( "lastsession", now+"");
		}

		restoreVariables();
		//Reset the inactivity reward stamp...
		GameActivity.dcm.setGameStateProperty( "rewardForInactivityStamp", 0+"");
	}

	/**
	 * Returns true, if there are changes on the player board that need to be
	 * saved manually.
	 */
	public static boolean islandChangedSinceLastSave(){
		// Only the stored value 1 means changed. A missing or unparseable value reads as 0.
		String value = GameActivity.dcm.getGameStateProperty( "islandHasChanged", "0" );
		int result = F.toInt(value, 0);
		return result == 1;
	}

	/**
	 * Sets a boolean in the GameStateDataCollection 
	 * representing that the player can leave the island
	 * as much as wants, because all players changes
	 * were saved.
	 */
	public static void islandSaved(){
		GameActivity.dcm.setGameStateProperty( "islandHasChanged", 0+"");
	}

	/**
	 * Sets a boolean in the GameStateDataCollection
	 * representing that if the player leaves the island
	 * without saving, his changes will be gone.
	 */
	public static void islandChanged(){
		// Changes made while the island is still loading do not mark it as changed.
		if(Game.isLoadingCompleted()){
			GameActivity.dcm.setGameStateProperty( "islandHasChanged", 1+"");
		}
	}

	/**
	 * Turns the game state into a HashMap of individual values,
	 * including the island encoded as one string.
	 */
	public static HashMap<String,String> toHashMap(){
		HashMap<String, ArrayList<String>> unitsBySprite = new HashMap<String, ArrayList<String>>();
		for(StaticUnit object : getUnits()){
			// Units without a sprite are left out of the encoded island.
			if(object.getSprite() != null){
				String data = String.format("{x:%s,y:%s,z:%s,s:%s,m:%s}",
						object.getX(),
						object.getY(),
						object.getZindex(),
						object.getState(),
						object.isMirrored() ? "1" : "0");
				// Units are grouped by the file name of their sprite asset, e.g.
				// "images/hotel.png" becomes "hotel.png". The sprite must be an Image for this
				// cast.
				String path = ((Image) object.getSprite()).getAssetPath();
				String[] split = path.split("/");
				String key = split[split.length-1];
				if(!unitsBySprite.containsKey(key)) unitsBySprite.put(key, new ArrayList<String>());
				ArrayList<String> list = unitsBySprite.get(key);
				list.add(data);
			}
		}

		ArrayList<String> result = new ArrayList<String>();
		// Gives "name({x:..,y:..,z:..,s:..,m:..},{...}),name(...)". HashMap gives no fixed order
		// for the groups.
		for(String key : unitsBySprite.keySet()){
			ArrayList<String> list = unitsBySprite.get(key);
			result.add(key+"("+F.toString(list, ",")+")");
		}

		String island = F.toString(result, ",");

		HashMap<String,String> map = new HashMap<String,String>();
		map.put("userKey", GameActivity.dcm.getGameStateProperty( "userKey", "" ));
		// Level is derived from the stored xp, and a missing xp falls back to 1 before the lookup.
		map.put("level", ""+LevelDefinition.getLevelByXP(F.toInt(GameActivity.dcm.getGameStateProperty( "xp", null ), 1)));
		map.put("cash", GameActivity.dcm.getGameStateProperty( "cash", "" )); 
		map.put("gold", GameActivity.dcm.getGameStateProperty( "gold", "" ));
		map.put("diamonds", GameActivity.dcm.getGameStateProperty( "diamonds", "" ));
		map.put("xp", GameActivity.dcm.getGameStateProperty( "xp", "" ));
		map.put("sessions", GameActivity.dcm.getGameStateProperty( "sessions", "" ));
		map.put("goldspent", GameActivity.dcm.getGameStateProperty( "goldSpent", "" ));
		map.put("cashspent", GameActivity.dcm.getGameStateProperty( "cashSpent", "" ));
		map.put("goldearned", GameActivity.dcm.getGameStateProperty( "goldEarned", "" ));
		map.put("cashearned", GameActivity.dcm.getGameStateProperty( "cashEarned", "" ));
		map.put("diamondsspent", GameActivity.dcm.getGameStateProperty( "diamondsSpent", "" ));
		map.put("fuel", GameActivity.dcm.getGameStateProperty( "fuel", "" ));
		map.put("passengers", GameActivity.dcm.getGameStateProperty( "passengers", "" ));
		map.put("touristpoints", GameActivity.dcm.getGameStateProperty( "touristPoints", "" ));
		map.put("cargo", GameActivity.dcm.getGameStateProperty( "cargo", "" ));
		map.put("fexdc", String.valueOf(FloatingExchangeManager.getRealFactor(FloatingExchangeManager.DIAMONDS_TO_CASH)));
		map.put("fexdg", String.valueOf(FloatingExchangeManager.getRealFactor(FloatingExchangeManager.DIAMONDS_TO_GOLD)));
		map.put("fexcp", String.valueOf(FloatingExchangeManager.getRealFactor(FloatingExchangeManager.CASH_TO_PASSENGERS)));
		map.put("fexct", String.valueOf(FloatingExchangeManager.getRealFactor(FloatingExchangeManager.CASH_TO_TOURISTPOINTS)));
		map.put("fexgf", String.valueOf(FloatingExchangeManager.getRealFactor(FloatingExchangeManager.GOLD_TO_FUEL)));
		map.put("profitperhour", getHourlyCashProfit()+"");
		// minutesplayed and island are only sent when they hold something.
		if(getTotalMinutesPlayed() > 0){
			map.put("minutesplayed", String.valueOf(getTotalMinutesPlayed()));
		}

		if(island != null && !island.trim().equals("")){
			map.put("island", island);
		}
		return map;
	}

	public static long getTotalMinutesPlayed(){
		RewardDefinition def = RewardDefinition.get("MINUTES_PLAYED");
		return def != null ? def.getCurrentValue() : 0;
	}

	/**
	 * Returns the player's hourly cash profit.
	 */
	public static int getHourlyCashProfit(){
		double profit = 0;

		//Add airplane rewards per hour...
		profit+=DataManager.planes.size() * 25L * 60L;

		//Add building rewards per hour...
		ArrayList<DataCollection.Record> records = GameActivity.dcm.getObjects();
		for(DataCollection.Record record : records){
			String key = record.getValue("key");			
			if(ObjectManager.isAccomodation(key)){
				double cash = F.toDouble(ObjectDefinition.getPropertySafe(key, "profitCash"), 0);
				double seconds = F.toDouble(ObjectDefinition.getPropertySafe(key, "profitTime"), 0);
				if(cash > 0 && seconds > 0){
					// Scales the profit of one collection to an hour. Example: profitCash 100
					// every 600 seconds gives 100 * 3600 / 600 = 600.
					profit += ((cash * 60 * 60) / seconds); 
				}
			}
		}
		records.clear();

		// The sum is rounded down, so fractional hourly profits of several buildings only count
		// once added together.
		return (int) Math.floor(profit);
	}

	/**
	 * Throws away all units.
	 */
	public static void clear(){
		// The units list is cleared in place, so code holding the list sees it emptied.
		MovingUnit.clearAllObjects();
		units.clear();
		unitsChanged = true;
	}

	public static String getUserKey(){
		// The key is read again from the dcm as long as the cached one is null or empty.
		if(userKey == null || userKey.equals("")) userKey = GameActivity.dcm.getGameStateProperty( "userKey", null );
		return userKey;
	}

	public static long getPassengers(){
		return passengers;
	}

	public static long getTouristPoints(){
		return touristPoints;
	}

	public static void restoreVariables(){
		units = new ArrayList<StaticUnit>();   
		unitsChanged = true;
		// The facility counts of an earlier island are built again from the dcm on the next load.
		facilityCounts = null;
		
		//Clean up...
		GameActivity.dcm.setGameStateProperty("weMissYou", "");
		
		cash = F.toLong(GameActivity.dcm.getGameStateProperty( "cash", null ), 0);
		gold = F.toLong(GameActivity.dcm.getGameStateProperty( "gold", null ), 0);
		diamonds = F.toLong(GameActivity.dcm.getGameStateProperty( "diamonds", null ), 0);
		xp = F.toLong(GameActivity.dcm.getGameStateProperty( "xp", null ), 0);
		fuel = F.toLong(GameActivity.dcm.getGameStateProperty( "fuel", null ), 0);
		passengers = F.toLong(GameActivity.dcm.getGameStateProperty( "passengers", null ), 0);
		touristPoints = F.toLong(GameActivity.dcm.getGameStateProperty( "touristPoints", null ), 0);
		cargo = F.toLong(GameActivity.dcm.getGameStateProperty( "cargo", null ), 0);

		/*
		 * Covering a situation, where we have nothing in the dcm yet. This is normally the case 
		 * when we create the game for the first time.
		 */ 
		if(cash == 0 && gold == 0 && diamonds == 0 && xp == 0 && fuel == 0){
			if(GameActivity.dcm.getObjectCount() == 0) GameActivity.dcm.initData();
			cash				= initCash;
			gold 				= initGold;
			diamonds			= initDiamonds;
			fuel 				= initFuel;
			passengers			= initPassengers;
			touristPoints 		= initTouristPoints;
			cargo = initCargo;
		}

		// Negative stored values are raised to 0. All eight values are then written back, so the
		// dcm holds the same numbers as the fields.
		cash = Math.max(0, cash);
		xp = Math.max(0, xp);
		gold = Math.max(0, gold);
		diamonds = Math.max(0, diamonds);
		fuel = Math.max(0, fuel);
		passengers = Math.max(0, passengers);
		touristPoints = Math.max(0, touristPoints);
		cargo = Math.max(0, cargo);

		GameActivity.dcm.setGameStateProperty( "cash", cash);
		GameActivity.dcm.setGameStateProperty( "gold", gold);
		GameActivity.dcm.setGameStateProperty( "diamonds", diamonds);
		GameActivity.dcm.setGameStateProperty( "xp", xp);
		GameActivity.dcm.setGameStateProperty( "fuel", fuel);
		GameActivity.dcm.setGameStateProperty( "passengers", passengers);
		GameActivity.dcm.setGameStateProperty( "touristPoints", touristPoints);
		GameActivity.dcm.setGameStateProperty( "cargo", cargo);
	}

	public static void reset(){
		// Emptied values read back as 0 in restoreVariables, which then applies the starting values.
		GameActivity.dcm.setGameStateProperty( "cash", "");
		GameActivity.dcm.setGameStateProperty( "gold", "");
		GameActivity.dcm.setGameStateProperty( "diamonds", "");
		GameActivity.dcm.setGameStateProperty( "xp", "");
		GameActivity.dcm.setGameStateProperty( "fuel", "");
		GameActivity.dcm.setGameStateProperty( "passengers", "");
		GameActivity.dcm.setGameStateProperty( "touristPoints", "");
		GameActivity.dcm.setGameStateProperty( "cargo", "");

		//Reset variables...
		cash = 0;
		gold = 0;
		diamonds = 0;
		xp = 0;
		fuel = 0;
		passengers = 0;
		touristPoints = 0;
		cargo = 0;

		restoreVariables();
	}

	/*
	 * Returns true, if there are more than 5 accomodations with a profit
	 * time stamp and every one of them is older than delayMinutes.
	 */
	public static boolean allProfitIsCollectable(int delayMinutes){
		long now = F.getYYYYMMDDHHSS();
		// Example: delayMinutes 30 moves the cutoff 1800 seconds before now.
		long timeInPast = F.reduceSeconds(now, delayMinutes * 60);

		int accomodations = 0;
		int collectable = 0;
		ArrayList<DataCollection.Record> records = GameActivity.dcm.getObjects();
		for(DataCollection.Record record : records){
			if(record != null && record.getValue("key") != null && ObjectManager.isAccomodation(record.getValue("key"))){
				long timeStamp = F.toLong(record.getValue("profitTimeStamp"), 0);
				if(timeStamp > 0) accomodations++;
				if(timeStamp > 0 && timeStamp < timeInPast) collectable++;
			}				
		}
		records.clear();
		// At least 6 accommodations with a profit time stamp are needed. Accommodations without a
		// stamp (0) are ignored rather than blocking the result. Six stamped and all older than
		// timeInPast gives true; five gives false.
		return !(accomodations <= 5) && accomodations == collectable;		
	}

	/*
	 * Returns true, if more than 1 airplane with a destination has an
	 * arrival time stamp and every one of them is older than delayMinutes.
	 */
	public static boolean allAirplanesAreReady(int delayMinutes){
		long now = F.getYYYYMMDDHHSS();
		long timeInPast = F.reduceSeconds(now, delayMinutes * 60);

		int accomodations = 0;
		int collectable = 0;
		ArrayList<DataCollection.Record> records = DataManager.planes.getAllRecords();
		for(DataCollection.Record record : records){
			long timeStamp = F.toLong(record.getValue("arrivalTimeStamp"), 0);
			String destination = record.getValue("destination");
			if(destination != null && !destination.trim().equals("")){
				if(timeStamp > 0) accomodations++;
				if(timeStamp > 0 && timeStamp < timeInPast) collectable++;
			}				
		}
		records.clear();
		// At least 2 airplanes with a destination and an arrival stamp are needed. Airplanes
		// without a destination are not counted.
		return !(accomodations <= 1) && accomodations == collectable;		
	}


	public static void toggleBuildings(){
		//Switch to surface mode when buildings are hidden...
		if(IsometricGame.getViewType() == IsometricGame.ViewType.SURFACES){
			IsometricGame.setViewType(IsometricGame.ViewType.DEFAULT);
		}else{
			IsometricGame.setViewType(IsometricGame.ViewType.SURFACES);
		}

		//Display or hide buildings...
		ArrayList<StaticUnit> list = getUnits();
		int len = list.size();
		for(int i=0; i<len; i++){
			StaticUnit object = list.get(i);
			// Roads and units in state 1 (the dragged state, see addUnit) keep their visibility.
			if(!object.isRoad() && object.getState() != 1){
				object.setVisible(IsometricGame.getViewType() != IsometricGame.ViewType.SURFACES);
			}
		}

		int airplaneCount = airplanes.size();
		for(int i=0; i<airplaneCount; i++){
			Airplane airplane = airplanes.get(i);
			airplane.setVisible(IsometricGame.getViewType() != IsometricGame.ViewType.SURFACES);
		}
	}

	public static StaticUnit getDraggingObject(){
		ArrayList<StaticUnit> dragging = getDraggingObjects();
		StaticUnit result = dragging == null || dragging.size() == 0 ? null : dragging.get(0);
		dragging.clear();
		return result;
	}
	
	public static ArrayList<StaticUnit> getDraggingObjects(){
		ArrayList<StaticUnit> dragging = new ArrayList<StaticUnit>();
		try{
			ArrayList<StaticUnit> list = getUnits();
			int len = list.size();
			for(int i=0; i<len; i++){
				StaticUnit object = list.get(i);
				// Only visible units in state 1 count as dragged.
				if(object != null && object.isVisible() && object.getState() == 1){
					dragging.add(object);
				}
			}
		}catch(Exception e){
			F.debug(e);
		}
		return dragging;
	}

	public static void releaseDraggedObjects(){
		if(IsometricGame.getMode() == IsometricGame.Mode.DRAGGING){
			IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
		}

		try{
			ArrayList<StaticUnit> list = getUnits();
			int len = list.size();		
			for(int i=0; i<len; i++){
				StaticUnit object = list.get(i);
				// Dragged units that came from a spot on the island go back there. Units without
				// an old location were newly placed and are removed. The loop runs over the
				// getUnits snapshot, so removeUnit does not shift it.
				if(object != null && object.getState() == 1){
					if(object.getOldLocation() != null){
						object.putBack();
					}else{
						removeUnit(object);
					}
				}
			}
		}catch(ConcurrentModificationException e){
			releaseDraggedObjects();
		}
	}

	public static int getLevel(){
		return LevelDefinition.getLevelByXP(xp);
	}

	public static int getLevelProgress(){
		int level = getLevel();

		LevelDefinition nextLevel = new LevelDefinition(level+1);
		LevelDefinition thisLevel = new LevelDefinition(level);

		// Level 60 is handled as the top level and always reports 100 percent.
		if(level == 60){
			return 100;
		}else{
			long gainOfThisLevel = nextLevel.getXP() - thisLevel.getXP();
			long ownXPLeveled = xp - thisLevel.getXP();
			// Example: this level starts at 1000 XP, the next at 1500, and xp is 1250, so 250 *
			// 100 / 500 = 50.
			return (int)(ownXPLeveled * 100 / gainOfThisLevel);
		}		
	}

	public static String getLevelProgressAsString(){
		int index = getLevel();
		LevelDefinition nextLevel = new LevelDefinition(index+1);
		LevelDefinition thisLevel = new LevelDefinition(index);
		// Gives e.g. "250 / 500", and an empty string at level 60.
		return LevelDefinition.getLevelByXP(xp) == 60 ? "" : F.numberFormat((xp - thisLevel.getXP()), false)+" / "+F.numberFormat(nextLevel.getXP() - thisLevel.getXP(), false);
	}




	private static HashMap<String, Integer> facilityCounts = null;

	/**
	 * Returns the amount of facilities of a specific key in state 2, 3 or 4,
	 * for example how many supermarkets are built. Returns 0, if there is
	 * no such facility. While loading, the counts come from the dcm and are cached.
	 * 
	 * @param key
	 * @return
	 */
	public static int countFacilities( String key ){
		// Once loading has completed, the live units are counted, including state 2.
		if(Game.isLoadingCompleted()){
			int amount = 0;
			ArrayList<StaticUnit> list = getUnits();
			int len = list.size();
			for(int i=0; i<len; i++){
				StaticUnit object = list.get(i);
				if(object.getKey() != null && object.getKey().equals(key) && (object.getState() == Game.STATE_READY || object.getState() == Game.STATE_UPGRADE || object.getState() == Game.STATE_CONSTRUCTION)){
					amount +=  1;
				}
			}
			return amount;
		}else{
			// While loading, counts come from the dcm records. They are built into facilityCounts on
			// the first call of a load and reused by every later call during that load.
			if(facilityCounts == null){
				facilityCounts = new HashMap<String, Integer>();
				ArrayList<DataCollection.Record> records = GameActivity.dcm.getObjects();
				for(DataCollection.Record record : records){
					if(record != null && (record.getValue("state").equals(String.valueOf(Game.STATE_READY)) || record.getValue("state").equals(String.valueOf(Game.STATE_UPGRADE)) || record.getValue("state").equals(String.valueOf(Game.STATE_CONSTRUCTION)))){
						int amount = 1;
						if(facilityCounts.containsKey(record.getValue("key"))){
							amount += facilityCounts.get(record.getValue("key"));
						}
						facilityCounts.put(record.getValue("key"), amount);
					}
				}
				records.clear();
			}

			return facilityCounts.get(key) == null ? 0 : facilityCounts.get(key);
		}
	}

	/**
	 * This method doesn't go for the dcm. It has to run operations on the island
	 * instead, since is can get called when the island is currently built.
	 * @param key
	 * @return
	 */
	public static int countActiveOrUpgradingFacilities( String key ){
		int amount = 0;

		ArrayList<StaticUnit> list = getUnits();
		int len = list.size();
		for(int i=0; i<len; i++){
			StaticUnit object = list.get(i);
			// Only states 3 and 4 count here, unlike countFacilities(String), which also counts
			// state 2.
			if(object.getKey().equals(key) && (object.getState() == Game.STATE_READY || object.getState() == Game.STATE_UPGRADE)){
				amount +=  1;
			}
		}

		return amount;
	}

	/**
	 * Counts the units of the given class that are neither in state 1 nor in state 5.
	 * @param objectClass
	 * @return
	 */
	public static int countFacilities( Class objectClass ){
		int amount = 0;
		ArrayList<StaticUnit> list = getUnits();
		int len = list.size();
		for(int i=0; i<len; i++){
			StaticUnit object = list.get(i);
			// Class names are compared exactly, so units of a subclass of objectClass are not
			// counted.
			if(object.getClass().getName().equals(objectClass.getName()) && object.getState() != 1 && object.getState() != Game.STATE_DEMOLISH){
				amount +=  1;
			}
		}
		return amount;
	}


	/*
	 * Medals
	 */
	public static int getAmountBronzeMedals(){
		return F.toInt(GameActivity.dcm.getGameStateProperty( "bronzeMedals" ), 0);
	}
	public static int getAmountSilverMedals(){
		return F.toInt(GameActivity.dcm.getGameStateProperty( "silverMedals" ), 0);
	}
	public static int getAmountGoldMedals(){
		return F.toInt(GameActivity.dcm.getGameStateProperty( "goldMedals" ), 0);
	}

	/*
	 * Cash
	 */
	public static long getAmountCash(){
		return cash;
	}

	/*
	 * XP
	 */
	public static long getAmountXP(){
		return xp;
	}

	/*
	 * Gold
	 */
	public static long getAmountGold(){
		return gold;
	}

	/*
	 * Diamonds
	 */
	public static long getAmountDiamonds(){
		return diamonds;
	}

	/*
	 * Fuel
	 */
	public static long getAmountFuel(){
		return fuel;
	}

	/*
	 * Tourist points
	 */
	public static long getAmountTouristPoints(){
		return touristPoints;
	}

	/*
	 * Cargo
	 */
	public static long getAmountCargo(){
		return cargo;
	}





	public static void updateAllUnits(){
		updateAllUnits(false);
	}

	public static void updateAllUnits(boolean force){
		ArrayList<StaticUnit> list = getUnits();
		int len = list.size();
		for(int i=0; i<len; i++){
			StaticUnit object = list.get(i);
			if(object != null && !object.isRoad() && object.getState() != 1){
				object.update(force);
			}
		}
	}

	/**
	 * Returns all Units (buildings and roads).
	 * @return
	 */
	public static ArrayList<StaticUnit> getUnits(){
		ArrayList<StaticUnit> list; 
		if(units == null){
			list = new ArrayList<StaticUnit>();
		}else if(unitsClone == null || unitsChanged){
			//Copy to extra list and modify that list, to
			//prevent concurrency error
			unitsClone = (ArrayList<StaticUnit>) units.clone();
			unitsChanged = false;
			list = unitsClone;
		}else{
			list = unitsClone;
		}
		return list;
	}




	/**
	 * Adds cash; earned cash is also added to the earned cash statistic.
	 * 
	 * @param amount
	 * @param earned
	 */
	public static void addCash(long amount, boolean earned){
		// An amount of 0 writes nothing and does not notify RewardManager.
		if(amount != 0){
			cash += amount;
			GameActivity.dcm.setGameStateProperty( "cash", (cash));
			RewardManager.cashAdded();
			if(earned){
				long cashEarned = F.toLong(GameActivity.dcm.getGameStateProperty( "cashEarned", null ), 0);
				GameActivity.dcm.setGameStateProperty( "cashEarned", (cashEarned+amount));
			}
		}
	}

	/**
	 * Adds gold; earned gold is also added to the earned gold statistic.
	 * 
	 * @param amount
	 * @param earned
	 */
	public static void addGold(long amount, boolean earned){
		if(amount != 0){
			gold += amount;
			GameActivity.dcm.setGameStateProperty( "gold", (gold));
			RewardManager.goldAdded();

			if(earned){
				long goldEarned = F.toLong(GameActivity.dcm.getGameStateProperty( "goldEarned", null ), 0);
				GameActivity.dcm.setGameStateProperty( "goldEarned", (goldEarned+amount));
			}
		}
	}

	/**
	 * Adds diamonds.
	 * 
	 * @param amount
	 */
	public static void addDiamonds(long amount){
		if(amount != 0){
			diamonds += amount;
			GameActivity.dcm.setGameStateProperty( "diamonds", (diamonds));
			RewardManager.diamondsAdded();
		}
	}

	/**
	 * Returns how many passengers you were able to really add.
	 * This respects a limit unless the second parameter is TRUE.
	 * 
	 * @param amount
	 * @param allowMore
	 */
	public static long addPassengers(long amount){
		return addPassengers(amount, false);
	}
	/**
	 * Without allowMore, only the part up to the terminal limit is added and returned. Example:
	 * limit 100, 90 stored, 30 added, leaves 100 and returns 10. At or above the limit it returns
	 * 0 and writes nothing.
	 */
	public static long addPassengers(long amount, boolean allowMore){
		//Don't exceed terminal ability partially!
		if(!allowMore){
			long oldPassengers = passengers;
			if(passengers >= Terminal.getMaxPassengers()){
				amount = 0;
			}else{
				passengers = Math.min(Terminal.getMaxPassengers(), passengers + amount);
				GameActivity.dcm.setGameStateProperty( "passengers", (passengers));
				amount = passengers - oldPassengers;
			} 
		}else{
			passengers += amount;
			GameActivity.dcm.setGameStateProperty( "passengers", (passengers));
		}

		return amount;
	}


	/**
	 * Returns how many touristPoints you were able to really add.
	 * This respects a limit unless the second parameter is TRUE.
	 * 
	 * @param amount
	 * @param allowMore
	 */
	public static long addTouristPoints(long amount){
		return addTouristPoints(amount, false);
	}
	public static long addTouristPoints(long amount, boolean allowMore){
		//Don't exceed terminal ability partially!
		if(!allowMore){
			long oldTouristPoints = touristPoints;
			// Tourist points are limited by the same terminal passenger maximum as passengers.
			if(touristPoints >= Terminal.getMaxPassengers()){
				amount = 0;
			}else{
				touristPoints = Math.min(Terminal.getMaxPassengers(), touristPoints + amount);
				GameActivity.dcm.setGameStateProperty( "touristPoints", (touristPoints));
				amount = touristPoints - oldTouristPoints;
			}
		}else{
			touristPoints += amount;
			GameActivity.dcm.setGameStateProperty( "touristPoints", (touristPoints));
		}

		return amount;
	}

	/**
	 * Returns how many fuel you were able to really add.
	 * This respects a limit unless the second parameter is TRUE.
	 * 
	 * @param amount
	 * @param allowMore
	 * @return
	 */
	public static long addFuel(long amount){
		return addFuel(amount, false);
	}
	public static long addFuel(long amount, boolean allowMore){
		//Don't exceed fuel tank ability partially!
		if(!allowMore){
			long oldFuel = fuel;
			// Example: FuelDepot limit 500, 480 stored, 50 added, leaves 500 and returns 20.
			if(fuel >= FuelDepot.getMaxFuel()){
				amount = 0;
			}else{
				fuel = Math.min(FuelDepot.getMaxFuel(), fuel + amount);
				GameActivity.dcm.setGameStateProperty( "fuel", (fuel));
				amount = fuel - oldFuel;
			}
		}else{
			fuel += amount;
			GameActivity.dcm.setGameStateProperty( "fuel", (fuel));
		}

		return amount;
	}

	/**
	 * Returns how much cargo quantity you were able to really add.
	 * This respects a limit unless the second parameter is TRUE.
	 * 
	 * @param amount
	 * @param allowMore
	 * @return
	 */
	public static long addCargo(long amount){
		return addCargo(amount, false);
	}
	public static long addCargo(long amount, boolean allowMore){
		//Don't exceed cargo storage ability partially!
		if(!allowMore){
			long oldCargo = cargo;
			// Example: storage limit 200, 150 stored, 100 added, leaves 200 and returns 50.
			if(cargo >= CargoFacility.getMaxCargoStorage()){
				amount = 0;
			}else{
				cargo = Math.min(CargoFacility.getMaxCargoStorage(), cargo + amount);
				GameActivity.dcm.setGameStateProperty( "cargo", (cargo));
				amount = cargo - oldCargo;
			}
		}else{
			cargo += amount;
			GameActivity.dcm.setGameStateProperty( "cargo", (cargo));
		}

		return amount;
	}

	/**
	 * Adds XP, capped at the maximum XP.
	 * Level up messages will be shown per single level, so one large
	 * amount of XP can add several level ups.
	 * 
	 * @param amount
	 */
	public static void addXP(long amount){
		int previousLevel = getLevel();

		xp += amount;
		// XP never exceeds LevelDefinition.getMaxXP().
		xp = Math.min(xp, LevelDefinition.getMaxXP());
		GameActivity.dcm.setGameStateProperty( "xp", xp);

		int currentLevel = getLevel();

		// One level-up entry per level gained, in order. Going from level 4 to 7 adds 5, 6 and 7.
		for(int level=previousLevel+1; level<=currentLevel; level++){
			LevelUp.add(level);
		}
	}

	public static void substractCash(long amount){
		/*
		 * Ignores a repeated subtraction of the same amount within 250 ms,
		 * so a quick double click doesn't make the player pay twice.
		 */
		long time = System.currentTimeMillis();
		// Only an equal amount is ignored. A different amount within 250 ms is subtracted and
		// becomes the new reference.
		if(time - lastSubstractionCashTime < 250 && lastSubstractionCashAmount == amount) return;
		lastSubstractionCashTime = time;
		lastSubstractionCashAmount = amount;

		cash -= amount;
		// Cash stops at 0, yet cashSpent grows by the full amount. Example: 50 cash and 80
		// subtracted leaves 0 cash and adds 80 to cashSpent.
		cash = Math.max(0, cash);
		long cashSpent = F.toLong(GameActivity.dcm.getGameStateProperty( "cashSpent", null ), 0);
		GameActivity.dcm.setGameStateProperty( "cashSpent", (cashSpent+amount));
		GameActivity.dcm.setGameStateProperty( "cash", (cash));
	}


	public static void substractGold(long amount){
		/*
		 * Ignores a repeated subtraction of the same amount within 250 ms,
		 * so a quick double click doesn't make the player pay twice.
		 */
		long time = System.currentTimeMillis();
		if(time - lastSubstractionGoldTime < 250 && lastSubstractionGoldAmount == amount) return;
		lastSubstractionGoldTime = time;
		lastSubstractionGoldAmount = amount;

		gold -= amount;
		// Gold stops at 0, yet goldSpent grows by the full amount.
		gold = Math.max(0, gold);
		long goldSpent = F.toLong(GameActivity.dcm.getGameStateProperty( "goldSpent", null ), 0);
		GameActivity.dcm.setGameStateProperty( "goldSpent", (goldSpent+amount));
		GameActivity.dcm.setGameStateProperty( "gold", (gold));
	}

	public static void substractDiamonds(long amount){
		/*
		 * Ignores a repeated subtraction of the same amount within 250 ms,
		 * so a quick double click doesn't make the player pay twice.
		 */
		long time = System.currentTimeMillis();
		if(time - lastSubstractionDiamondsTime < 250 && lastSubstractionDiamondsAmount == amount) return;
		lastSubstractionDiamondsTime = time;
		lastSubstractionDiamondsAmount = amount;

		diamonds -= amount;
		// Diamonds stop at 0, yet diamondsSpent grows by the full amount.
		diamonds = Math.max(0, diamonds);
		long diamondsSpent = F.toLong(GameActivity.dcm.getGameStateProperty( "diamondsSpent", null ), 0);
		GameActivity.dcm.setGameStateProperty( "diamondsSpent", (diamondsSpent+amount));
		GameActivity.dcm.setGameStateProperty( "diamonds", (diamonds));
	}

	public static void substractTouristPoints(long amount){
		touristPoints -= amount;
		touristPoints = Math.max(0, touristPoints);
		GameActivity.dcm.setGameStateProperty( "touristPoints", (touristPoints));
	}

	public static void substractCargo(long amount){
		cargo -= amount;
		cargo = Math.max(0, cargo);
		GameActivity.dcm.setGameStateProperty( "cargo", (cargo));
	}

	public static void substractFuel(long amount){
		fuel -= amount;
		fuel = Math.max(0, fuel);
		GameActivity.dcm.setGameStateProperty( "fuel", (fuel));
	}

	public static void substractPassengers(long amount){
		passengers -= amount;
		passengers = Math.max(0, passengers);
		GameActivity.dcm.setGameStateProperty( "passengers", (passengers));
	}

	public static void addAirplane(Airplane airplane){
		airplanes.add(airplane);
	}

	/**
	 * Removes all airplanes. The airplanes are copied to a separate list
	 * first, so the global list isn't modified while it is iterated.
	 */
	public static void removeAllAirplanes(){
		if(airplanes != null){
			ArrayList<Airplane> copy = new ArrayList<Airplane>();
			for(Airplane airplane : airplanes){
				copy.add(airplane);
			}
			for(Airplane airplane : copy){
				removeAirplane(airplane);
			}
			copy.clear();
		}
	}

	public static void removeAirplane(Airplane airplane){
		airplanes.remove(airplane);
	}

	public static int countAirplanes(){
		return airplanes.size();
	}

	public static ArrayList<Airplane> getAirplanes(){
		return airplanes;
	}

	public static ArrayList<OwnAirplane> getOwnAirplanes(){
		ArrayList<OwnAirplane> result = new ArrayList<OwnAirplane>();
		for(Airplane airplane : airplanes){
			if(airplane instanceof OwnAirplane){
				result.add((OwnAirplane)airplane);
			}
		}
		return result;
	}

	public static ArrayList<FriendAirplane> getFriendAirplanes(){
		ArrayList<FriendAirplane> result = new ArrayList<FriendAirplane>();
		for(Airplane airplane : airplanes){
			if(airplane instanceof FriendAirplane){
				result.add((FriendAirplane)airplane);
			}
		}
		return result;
	}

	public static void addUnit(StaticUnit unit){
		if(unit != null){
			addUnit(unit, true);
			// A unit added in state 1 is being dragged, so the game switches into dragging mode.
			if(unit.getState() == 1){
				IsometricGame.setMode(IsometricGame.Mode.DRAGGING);
			}
		}
	}

	public static void addUnit(StaticUnit unit, boolean releaseOthers){
		// Releasing first puts back or removes any other dragged units, so the new one is the only
		// one in state 1.
		if(releaseOthers) releaseDraggedObjects();
		units.add(unit);
		// Makes the next getUnits call take a fresh snapshot that includes this unit.
		unitsChanged = true;
	}

	public static void removeUnit(StaticUnit unit){
		if(unit != null){
			if(unit.getIcon() != null){
				unit.getIcon().setImagePath("images/icon_transparent.png");
			}

			units.remove(unit);

			unit.setSprite(null);
			unit.clear();
            
            //Free the grid tiles the unit occupied...
			if(unit.getState() != 1){
				int blocksX = unit.getBlocksSizeX();
				int blocksY = unit.getBlocksSizeY();
				// A unit without a grid position frees no tiles.
				if(unit.getGridX() != null && unit.getGridY() != null) for(int x=unit.getGridX(); x<unit.getGridX() + blocksX; x++){
					for(int y=unit.getGridY(); y<unit.getGridY() + blocksY; y++){
						if(Game.grid.getTile(x, y) != null){
							Game.grid.getTile(x, y).removeObject();
						}
					}
				}
			}
			// Makes the next getUnits call take a fresh snapshot without this unit.
			unitsChanged = true;
		}
	}


	/**
	 * Replaces the unit list with an empty one.
	 */
	public static void removeAllObjects(){
		units = new ArrayList<StaticUnit>();	
		unitsChanged = true;
	}

}
