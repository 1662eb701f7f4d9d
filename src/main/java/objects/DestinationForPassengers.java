/*
 * Reads a passenger destination's numbers from the object definitions by its key, each parsed as
 * an int with 0 as the default, and keeps its flight count and medal flags in the game state.
 * Time, profit, fuel and plane fit come straight from the definitions, fuel adding what the plane
 * itself needs. completed() raises the stored count and asks RewardManager for each medal the new
 * count reaches.
 */
package objects;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.RewardManager;

import vehicles.Airplane;

/**
 * A passenger destination from the object definitions (the keys with a "flightMinutes" property).
 * Its flights are counted in the game state under "<key>_completed"; 5, 15 and 30 flights earn the
 * bronze, silver and gold medal.
 */
public class DestinationForPassengers extends Destination {
	private static final int FLIGHTS_FOR_BRONZE = 5;
	private static final int FLIGHTS_FOR_SILVER = 15;
	private static final int FLIGHTS_FOR_GOLD = 30;
	
	public DestinationForPassengers(String key) {
		super(key);
	}
	
	/**
	 * All destination keys, by unlock level and then by passengers.
	 */
	public static ArrayList<String> getListOfNames() {
		ArrayList<String> names = ObjectDefinition.getKeysWithPropertyName("flightMinutes");
		// Each comparison builds two throwaway destinations to read their definitions; any level 1
		// destination sorts before level 2 ones, and among level 2 ones 40 passengers comes before
		// 60.
		Collections.sort(names, new Comparator<String>() {
			public int compare(String keyA, String keyB) {
				DestinationForPassengers a = new DestinationForPassengers(keyA);
				DestinationForPassengers b = new DestinationForPassengers(keyB);
				if (a.getUnlockLevel() != b.getUnlockLevel()) return a.getUnlockLevel() - b.getUnlockLevel();
				return a.getPassengers() - b.getPassengers();
			}
		});
		return names;
	}
	
	private int getIntProperty(String property) {
		return F.toInt(ObjectDefinition.getProperty(getKey(), property), 0);
	}
	
	@Override
	public String getName() {
		return ObjectDefinition.getProperty(getKey(), "name");
	}
	
	@Override
	public int getFlightTimeSeconds() {
		// Example: 45 flightMinutes gives 2700 seconds.
		return getIntProperty("flightMinutes") * 60;
	}
	
	@Override
	public int getFuelCost(Airplane plane) {
		// Example: destination fuel 30 and a plane needing 10 extra per flight costs 40.
		return getIntProperty("fuel") + plane.getExtraFuelNeedsPerFlight();
	}
	
	@Override
	public int getFuelCost(String planeKey) {
		// Same sum as above, but the plane's share is read from its definition's "fuel" property,
		// so no plane object is needed.
		return getIntProperty("fuel") + F.toInt(ObjectDefinition.getProperty(planeKey, "fuel"), 0);
	}
	
	@Override
	public int getProfitCash() {
		return getIntProperty("profitCash");
	}
	
	@Override
	public int getProfitXP() {
		return getIntProperty("profitXP");
	}
	
	public int getPassengers() {
		return getIntProperty("passengers");
	}
	
	public int getUnlockLevel() {
		return getIntProperty("unlockLevel");
	}
	
	public boolean isUnlocked() {
		return GameState.getLevel() >= getUnlockLevel();
	}
	
	/**
	 * Passengers still missing in the terminal for this flight, never negative.
	 */
	public long passengersNeeded() {
		// Example: 100 passengers against 70 waiting gives 30; against 120 waiting gives 0.
		return Math.max(0, getPassengers() - GameState.getPassengers());
	}
	
	@Override
	public boolean airplaneIsBigEnough(Airplane plane) {
		return airplaneIsBigEnough(plane.getKey());
	}
	
	@Override
	public boolean airplaneIsBigEnough(String planeKey) {
		// A plane whose definition has no "passengers" counts as 0 seats and fits only a
		// destination with 0 passengers.
		return F.toInt(ObjectDefinition.getProperty(planeKey, "passengers"), 0) >= getPassengers();
	}
	
	public int getAmountCompleted() {
		return F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_completed"), 0);
	}
	
	/**
	 * Counts the flight and hands out the medals it reaches; RewardManager gives each medal once.
	 */
	@Override
	public void completed() {
		// Example: the 15th flight calls addBronzeMedal and addSilverMedal but not addGoldMedal.
		int amount = getAmountCompleted() + 1;
		GameActivity.dcm.setGameStateProperty(getKey() + "_completed", amount);
		
		if (amount >= FLIGHTS_FOR_BRONZE) RewardManager.addBronzeMedal(this);
		if (amount >= FLIGHTS_FOR_SILVER) RewardManager.addSilverMedal(this);
		if (amount >= FLIGHTS_FOR_GOLD) RewardManager.addGoldMedal(this);
	}
	
	public boolean hasBronzeMedal() {
		// Any positive number stored under "<key>_bronze" counts as owning the medal; a missing
		// value reads as 0.
		return F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_bronze"), 0) > 0;
	}
	
	public boolean hasSilverMedal() {
		return F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_silver"), 0) > 0;
	}
	
	public boolean hasGoldMedal() {
		return F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_gold"), 0) > 0;
	}
}
