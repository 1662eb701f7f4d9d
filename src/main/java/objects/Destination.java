package objects;

import vehicles.Airplane;

/**
 * A place a plane can fly to. The key names the destination in the object definitions (passengers)
 * or in DestinationForCargo's table (cargo).
 */
public abstract class Destination {
	private String key;
	
	public Destination(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
	
	public abstract String getName();
	
	public abstract int getFlightTimeSeconds();
	
	public abstract int getFuelCost(Airplane plane);
	
	public abstract int getFuelCost(String planeKey);
	
	public abstract int getProfitCash();
	
	public abstract int getProfitXP();
	
	/**
	 * Called once per finished flight, when its profit is collected.
	 */
	public abstract void completed();
	
	public abstract boolean airplaneIsBigEnough(Airplane plane);
	
	public abstract boolean airplaneIsBigEnough(String planeKey);
}
