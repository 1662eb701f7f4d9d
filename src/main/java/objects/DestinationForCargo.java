/*
 * Holds a fixed catalog of cargo flight destinations, each with a flight time, cargo needed, fuel,
 * cash and XP rewards and a gold unlock cost. getList() builds the catalog lazily from an inline
 * table, sorts it by flight time and reuses it, and get() looks entries up by key. Each entry's
 * unlocked flag is read from and written to the game-state property "<key>_unlocked" through
 * GameActivity.dcm.
 */
package objects;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vehicles.Airplane;

public class DestinationForCargo extends Destination{
    //-------------------------------------------------
    // Setup
    //-------------------------------------------------
	private static final String KEY_PREFIX = "CARGO_DESTINATION";
	/**
	 * Built once by getList() and shared by all lookups.
	 */
	private static ArrayList<DestinationForCargo> list;
	
	public static boolean isValidCargoDestination(String key){
		return (key!=null && key.startsWith(KEY_PREFIX));
	}
	
	public static DestinationForCargo get(String key){
		DestinationForCargo returnValue = null;
		ArrayList<DestinationForCargo> list = getList();
		for (DestinationForCargo destination : list){
			// Matches keys case-insensitively; a null key matches nothing, so get() returns null.
			if (destination.getKey().equalsIgnoreCase(key)){
				returnValue = destination;
				break;
			}
		}
		return returnValue;
	}
	
	private int fuelCost;
	private int cargo;
	private int flightTimeMinutes;
	private int profitCash;
	private int profitXP;
	private int goldCostToUnlock;
	private boolean unlocked;
	
	//-------------------------------------------------
    // Constructor
    //-------------------------------------------------
	public DestinationForCargo(String key, int flightTimeMinutes, int cargo, int fuelCost, int profitCash, int profitXP, int goldCostToUnlock){
		super(key);
		this.cargo = cargo;
		this.fuelCost = fuelCost;
		this.flightTimeMinutes = flightTimeMinutes;
		this.profitCash = profitCash;
		this.profitXP = profitXP;
		this.goldCostToUnlock = goldCostToUnlock;
		// Free destinations (cost 0 or less) start unlocked; others depend on the stored property
		// being exactly 1.
		this.unlocked = (goldCostToUnlock<=0 || F.toInt(GameActivity.dcm.getGameStateProperty(key+"_unlocked"),0)==1);
	}

	//-------------------------------------------------
    // Implementation for abstract class
    //-------------------------------------------------
	@Override
	public String getName() {
		return getKey();
	}
	
	@Override
	public int getFlightTimeSeconds() {
		// Stored in minutes, e.g. 20 becomes 1200 seconds.
		return flightTimeMinutes*60;
	}

	@Override
	public int getFuelCost(Airplane plane) {
		// Adds the plane's own per-flight fuel need to the destination's base fuel.
		return fuelCost+plane.getExtraFuelNeedsPerFlight();
	}	
	
	@Override
	public int getFuelCost(String planeKey) {
		// Reads the plane definition's "fuel" property, treating missing or unparsable values as
		// 0.
		return fuelCost+F.toInt(ObjectDefinition.getProperty(planeKey,"fuel"),0);
	}		
	
	@Override
	public int getProfitCash() {
		return profitCash;
	}

	@Override
	public int getProfitXP() {
		return profitXP;
	}	

	@Override
	public void completed() {
		// No additional action needed for cargo destinations
	}	
	
    //-------------------------------------------------
    // Other methods
    //-------------------------------------------------
	public int getCargoCost(){
		return cargo;
	}
	
	public int getGoldCostToUnlock(){
		return goldCostToUnlock;
	}	
	
	public boolean isUnlocked(){
		return unlocked;
	}
	
	public boolean unlock(){
		GameActivity.dcm.setGameStateProperty(this.getKey()+"_unlocked",1);
		// Reads the stored value back instead of setting the flag directly, so the result reflects
		// what was actually persisted.
		unlocked = (F.toInt(GameActivity.dcm.getGameStateProperty(this.getKey()+"_unlocked"),0)==1);
		return unlocked;
	}	
	
	
	@Override
	public boolean airplaneIsBigEnough(vehicles.Airplane airplane){
		return airplane.getCargoCapacity()>=cargo;
	}	
	
	@Override
	public boolean airplaneIsBigEnough(String planeKey){
		// A plane definition without a "cargo" property counts as capacity 0 and fits only
		// destinations needing no cargo.
		return F.toInt(ObjectDefinition.getProperty(planeKey, "cargo"),0)>=cargo;
	}		
	
	public boolean enoughCargoAvailable(){
		return GameState.getAmountCargo()>=cargo;
	}	
	
	public long cargoNeeded(){
		// Never negative, e.g. needing 90 with 60 in stock gives 30, and with 100 in stock gives
		// 0.
		return (cargo>GameState.getAmountCargo()) ? cargo-GameState.getAmountCargo() : 0;
	}	
	
    //-------------------------------------------------
    // STATIC Getter and Setter 
    //-------------------------------------------------	
	public static ArrayList<DestinationForCargo> getList(){
		// An empty list is rebuilt just like an unbuilt one.
		if ((list==null) || (list.size()==0)){
			Comparator<Destination> comparator = new Comparator<Destination>(){
		        public int compare(Destination destinationA, Destination destinationB){
		            // Orders ascending by flight time, with equal times counting as equal.
		            return (destinationA.getFlightTimeSeconds()>destinationB.getFlightTimeSeconds()) ? 1 : (destinationA.getFlightTimeSeconds()<destinationB.getFlightTimeSeconds()) ? -1 : 0;
		        }
		    };		    
			ArrayList<DestinationForCargo> _list = new ArrayList<DestinationForCargo>();
			// Columns follow the constructor order: key, flight minutes, cargo, fuel, cash profit,
			// XP, and gold cost to unlock; unparsable cells become 0.
			String[][] rows = {
			{KEY_PREFIX+"_1", "10", "30", "15", "900", "50", "0"},
		    {KEY_PREFIX+"_2", "20", "60", "30", "1750", "100", "20"},
		    {KEY_PREFIX+"_3", "30", "90", "45", "2500", "150", "40"},
		    {KEY_PREFIX+"_4", "45", "135", "75", "3800", "200", "60"},
		    {KEY_PREFIX+"_5", "60", "180", "100", "5000", "250", "80"},
		    {KEY_PREFIX+"_6", "90", "270", "150", "7500", "400", "100"},
		    {KEY_PREFIX+"_7", "120", "360", "200", "10000", "500", "120"},
		    {KEY_PREFIX+"_8", "150", "450", "250", "12500", "600", "140"},
		    {KEY_PREFIX+"_9", "180", "540", "300", "15000", "750", "160"},
		    {KEY_PREFIX+"_10", "210", "630", "375", "17500", "1000", "180"} };
			for (String[] item : rows) {
				DestinationForCargo destination = new DestinationForCargo(item[0], F.toInt(item[1],0), F.toInt(item[2],0), F.toInt(item[3],0), F.toInt(item[4],0),  F.toInt(item[5],0),  F.toInt(item[6],0));
				_list.add(destination);
			}
			// The table is already ascending by flight time and Collections.sort is stable, so the
			// order is kept.
			Collections.sort(_list, comparator);					
			list = new ArrayList<DestinationForCargo>();
			list.addAll(_list);
			_list.clear();
		}
	    return list;
	}	
}
