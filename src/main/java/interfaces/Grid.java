package interfaces;

import common.Point;

import engine.Tile;

import java.util.ArrayList;

/**
 * Tiles are addressed by x,y; inside maps a screen point to the tile under it.
 */
public interface Grid 
{

	/**
	 * Returns tile that is inside the specified point on the screen
	 */
	public Tile inside(Point point);

	/**
	 * Returns top corner point
	 */
	public Point getTopCorner();

	/**
	 * Returns left corner point
	 */
	public Point getLeftCorner();

	/**
	 * Returns tile on x,y location
	 */
	public Tile getTile(int x, int y);

	/**
	 * Adds tiles to the grid
	 */
	public void addTiles();

	/**
	 * Returns width and height of grid
	 */
	public int getWidth();
	/**
	 * Width and height are the grid's size, separate from the tile counts below.
	 */
	public int getHeight();
	
	/**
	 * Returns number of tiles in x and y direction
	 */
	public int getTileCountX();
	/**
	 * Number of tiles along each axis, not the grid's width or height.
	 */
	public int getTileCountY();
	
	/**
	 * Returns true if x,y is occupied
	 */
	public boolean isOccupied(int x, int y);
	
	/**
	 * Returns true if x,y is unavailable
	 */
	public boolean isUnavailable(int x, int y);
	
	/**
	 * Returns true if position x,y is within bounds of the island
	 */
	public boolean isWithinBounds(int x, int y);

	/**
	 * Returns all tiles in grid
	 */
	public ArrayList<Tile> getTiles();
}
