package common;

public class Constants {
	
	/** The four neighbours of a tile. */
	public static enum Direction { NORTH, EAST, SOUTH, WEST }
}
