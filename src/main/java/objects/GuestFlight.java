/*
 * Builds a random guest-flight offer with a lifetime of 40 to 90 seconds. From the airplane keys
 * it picks a plane the player can use, then a destination that fits the plane's passenger count,
 * then random fuel and tourist-point costs and an XP reward that scales with those costs and with
 * the player's level. The plane and destination lists are static, built lazily once, and shuffled
 * in place by every new offer. toString writes the offer as six ';'-separated fields and
 * fromString rebuilds it without any randomness. isValid rejects offers that expired or could not
 * get a plane, destination or runway level.
 */
package objects;

import android.graphics.Bitmap;
import android.widget.ImageView;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;

import game.GameState;

import java.util.ArrayList;
import java.util.Collections;

import managers.ResourceManager;

public class GuestFlight {

	
	// static data for setting random planes and destinations to fly    ////////////////////////////////////////////
	
	private class PlaneData {
		/**
		 * Each value comes from the key's definition properties, and a missing property becomes 0.
		 */
		String key;
		int unlockLevel;
		int minRunway;
		int passengers;
		
		public PlaneData(String key) {
			this.key = key;
			this.unlockLevel = F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0);
			this.minRunway = F.toInt(ObjectDefinition.getProperty(key, "minRunwayType"), 0);
			this.passengers = F.toInt(ObjectDefinition.getProperty(key, "passengers"), 0);
		}
	}
	
	/**
	 * Shared by all flights; filled on first use and reshuffled by each constructor.
	 */
	private static ArrayList<PlaneData> PLANE_DATALIST;
	
	private class DestinationData {
		String key;
		int passengers;
		
		public DestinationData(String key) {
			this.key = key;
			this.passengers = F.toInt(ObjectDefinition.getProperty(key, "passengers"), 0);
		}
	}
	private static ArrayList<DestinationData> DESTINATION_DATALIST;
	
	
	

	// attributes
	private Alert timer;
	
	private DestinationForPassengers destination;
	private PlaneData planeData;
	private int touristPointsCost;
	private int fuelCost;
	private int profitXP;
	private int minimumRunwayLevel;


	// constructors
	
	// creates an empty flight without random setup, used when restoring from a string
	private GuestFlight(Void v) {
	}
	
	public GuestFlight() {
		int minAlive = 40;
		int maxAlive = 90;
		// The offer lives for a random number of seconds between 40 and 90.
		this.timer = Alert.setRelativeExpirationSeconds(F.getRandom(minAlive, maxAlive));
		
		

		// set random plane
		if (PLANE_DATALIST == null || PLANE_DATALIST.size() == 0) {
			PLANE_DATALIST = new ArrayList<PlaneData>();
			for (int i = 0; i < GridObject.AIRPLANE.length; i++) {
				PLANE_DATALIST.add(new PlaneData(GridObject.AIRPLANE[i]));
			}
		}
		

		// suffle plane list, assign plane and destination based on freeRunwayAvailable

		Collections.shuffle(PLANE_DATALIST);
		
		this.planeData = null;
		// Every pass of the inner loops stores the same plane. The result is therefore the last
		// plane in shuffled order that is either unlocked at the player's level or has a free
		// runway of its minimum type. If none qualifies, planeData stays null, no destination is
		// set and isValid fails.
		for (PlaneData pd : PLANE_DATALIST) {
			if (pd.unlockLevel <= GameState.getLevel()) {
				// pick this plane
				for (int i = 0; i < pd.unlockLevel+2; i++) {
					this.planeData = pd;
				}
			} else {
				// check if we have a minimum free runway
				if (Runway.getFree(pd.minRunway) != null) {
					// enable this plane
					for (int i = 0; i < ((pd.unlockLevel+4) / 3); i++) {
						this.planeData = pd;
					}
				}
			}
			
		}
		
		if (this.planeData != null) {
			this.minimumRunwayLevel = this.planeData.minRunway;


			// set random destination
			if (DESTINATION_DATALIST == null || DESTINATION_DATALIST.size() == 0) {
				DESTINATION_DATALIST = new ArrayList<DestinationData>();
				ArrayList<String> destinations = DestinationForPassengers.getListOfNames();
				for (String key : destinations) {
					DESTINATION_DATALIST.add(new DestinationData(key));
				}
			}

			// shuffle destination list, assign destination, based on plane.passengers
			Collections.shuffle(DESTINATION_DATALIST);

			// Likewise, the destination kept is the last one in shuffled order whose passenger
			// count fits the plane.
			for (DestinationData dd: DESTINATION_DATALIST) {
				if (dd.passengers <= this.planeData.passengers) {
					this.destination = new DestinationForPassengers(dd.key);
				}
			}

			

			// set fuelCost, touristPointsCost
			
			int minFuel = (int) Math.ceil(this.planeData.unlockLevel * 2 / 3) + 2;
			int maxFuel = this.planeData.unlockLevel * 3 + 2;
			
			this.fuelCost = F.getRandom(minFuel, maxFuel);
			int minTP = (int) Math.ceil((3 * minFuel + maxFuel) / 4);
			int maxTP = maxFuel;
			
			
			this.touristPointsCost = F.getRandom(minTP, maxTP);
			
			// extra XP bonus from a minimum player level on
			
			int XPextra = 0;
			int premiumMininumLevel = 30;
			// From level 30 on, the effective level is the level minus 30 but at least 1. At level
			// 35 XPextra lies between 15 and 40, and an eighth of it, 5 for 40, is added to each
			// cost.
			if (GameState.getLevel() >= premiumMininumLevel) {
				int effectiveLevel = Math.max(1, GameState.getLevel() - premiumMininumLevel);
				
				XPextra = F.getRandom(effectiveLevel * 3, effectiveLevel * 8);
				
				this.fuelCost += XPextra / 8;
				this.touristPointsCost += XPextra / 8;
			}

			
			// set rewardXP
			
			int minXP = (int) Math.ceil(this.touristPointsCost * 3 / 4);
			int maxXP = (int) Math.ceil(this.touristPointsCost * 6 / 5);
			
			this.profitXP = F.getRandom(minXP, maxXP) + XPextra;
			
		}
	}
	

	public boolean isValid() {
		if (this.timer == null || this.timer.isExpired()) {
			return (false);
		}
		
		if (this.destination == null) {
			return (false);
		}
		
		// A plane whose definition lacks minRunwayType reads 0 here and is rejected.
		if (this.minimumRunwayLevel <= 0) {
			return (false);
		}
		
		if (this.planeData == null || this.planeData.key == null || this.planeData.key.equals("")) {
			return (false);
		}
		
		return (true);
	}
	
	public boolean isExpired() {
		return (this.timer.isExpired());
	}

	public Bitmap getBitmap() {
		return (ResourceManager.getBitmap("images/airplanes/guest"+this.getAirplaneKey()+"_preview.png", 150, 150));
	}
	
	public String getName() {
		return (this.destination.getName());
	}
	
	public String getAirplaneKey() {
		return (this.planeData.key);
	}
	
	
	public DestinationForPassengers getDestination() {
		return destination;
	}


	public int getTouristPointsCost() {
		return touristPointsCost;
	}
	
	
	public int getFuelCost() {
		return fuelCost;
	}
	
	
	public int getProfitXP() {
		return profitXP;
	}
	
	public int getMinimumRunwayLevel() {
		return this.minimumRunwayLevel;
	}
	
	public boolean isRunwayFree() {
		return Runway.getFree(this.minimumRunwayLevel) != null;
	}
	
	@Override
	public String toString() {
		// Format: destination;plane;touristPoints;fuel;xp;expiration.
		return (this.destination.getKey()+";"+this.planeData.key+";"+this.touristPointsCost+";"+this.fuelCost+";"+this.profitXP+";"+this.timer.getExpirationTimeStamp());
	}
	
	
	public void setFacebookPicture(ImageView imageView) {
	}
	
	public static GuestFlight fromString(String string) {
		// Empty input, a field count other than six, a destination without a name, or a
		// non-positive cost or XP all yield null. The plane key is not checked.
		if (string == null || string.trim().equals("")) {
			return (null);
		}
		
		String[] fields = string.split(";");
		
		// Exactly 6 fields are required.
		if (fields.length != 6) {
			return (null);
		}
		
		DestinationForPassengers dest = new DestinationForPassengers(fields[0]);
		int touristPoints = F.toInt(fields[2], 0);
		int fuel = F.toInt(fields[3], 0);
		int xp = F.toInt(fields[4], 0);
		
		if (dest.getName() == null 
				|| dest.getName().equals("") 
				|| touristPoints <= 0 
				|| fuel <= 0 
				|| xp <= 0) {
			return (null);
		}
		
		
		// The private constructor skips the random setup, so every field comes from the string.
		GuestFlight flight = new GuestFlight(null);
		flight.destination = dest;
		flight.touristPointsCost = touristPoints;
		flight.fuelCost = fuel;
		flight.profitXP = xp;
		// PlaneData is an inner class and needs the enclosing flight. The runway level comes from
		// the plane definition and not from the string.
		flight.planeData = flight.new PlaneData(fields[1]);
		flight.minimumRunwayLevel = flight.planeData.minRunway;
		flight.timer = new Alert(F.toLong(fields[5], 0));
		
		return (flight);
	}
}
