/*
 * Turns a grid cell into an isometric diamond on screen and works out its terrain type. Its screen
 * position comes from the game's grid, and its type comes from the game's integer tile table. Each
 * usable tile builds two overlay sprite holders whose visibility is checked again on every call,
 * so they follow the tile's lock state, its placed object and the game mode without any explicit
 * refresh. Neighbours are looked up through the grid the first time they are asked for and then
 * kept.
 */
package engine;

import common.Point;

import drawables.Image;

import interfaces.Grid;

import java.util.ArrayList;

import objects.SpriteHolder;
import objects.StaticUnit;

/**
 * 
 * Class for a Tile. Based on IsometricShape.
 * 
 */

public class Tile extends IsometricShape {
	public static final int WIDTH = 100;
	public static final int HEIGHT = 50;
	private StaticUnit object;
	private int coordX, coordY;
	private Type type;
	private boolean unlocked = false;
	private ArrayList<TileNeighbour> neighbours;

	public enum Color {
		DEFAULT, GREEN
	}

	public class TileNeighbour {
		private common.Constants.Direction direction;
		private Tile tile;

		public TileNeighbour(common.Constants.Direction direction, Tile tile) {
			this.direction = direction;
			this.tile = tile;
		}

		public common.Constants.Direction getDirection() {
			return direction;
		}

		public Tile getTile() {
			return tile;
		}
	}

	public enum Type {
		LAND, BEACH, WATER, SHORE, UNAVAILABLE, CITY, AIRPORT
	}

	// Constructor is private and does not need to be handled outside class. x,y
	// are pixel
	// coordinates to the top corner of the screen for this tile and
	// width/height are used
	// to determine the max values for the bounding box.
	private Tile(int _coordX, int _coordY, int x, int y, int width, int height) {
		// Any value outside 0 to 5, or a cell past the table's row or column count, leaves the
		// tile UNAVAILABLE, and such a tile gets no overlays.
		super(x, y, width, height);
		this.coordX = _coordX;
		this.coordY = _coordY;
		this.type = Type.UNAVAILABLE;

		int[][] arrayOfLands = GameActivity.game.getGridTileTypes();
		if (_coordY < arrayOfLands.length
				&& _coordX < arrayOfLands[0].length) {
			int value = arrayOfLands[_coordY][_coordX];
			if (value == 0)
				this.type = Type.WATER;
			else if (value == 1)
				this.type = Type.SHORE;
			else if (value == 2)
				this.type = Type.BEACH;
			else if (value == 3)
				this.type = Type.LAND;
			else if (value == 4)
				this.type = Type.CITY;
			else if (value == 5)
				this.type = Type.AIRPORT;
		}

		if (this.type != Type.UNAVAILABLE) {
			// This overlay shows only for an unlocked tile holding a non-road object while the
			// game is in the SURFACES view.
			SpriteHolder tileOverlay = new SpriteHolder() {
				public boolean isVisible() {
					return Tile.this.object != null && !Tile.this.object.isRoad()
							&& Tile.this.unlocked
							&& Tile.this.getType() != Type.UNAVAILABLE
							&& IsometricGame.getViewType() == IsometricGame.ViewType.SURFACES;
				}
			};
			tileOverlay.setSprite(Image.fromCache("images/tile.png"));
			tileOverlay.setLocation(x, y);

			// The green highlight marks free, unlocked tiles whose type matches the building being
			// dragged, and only while the game is in DRAGGING mode.
			SpriteHolder highlight = new SpriteHolder() {
				public boolean isVisible() {
					return Tile.this.object == null && Tile.this.unlocked
							&& IsometricGame.getMode() == IsometricGame.Mode.DRAGGING
							&& Tile.this.getType() == GameActivity.game.getTileTypeOfDraggedBuilding();
				}
			};
			highlight.setSprite(Image.fromCache("images/tile_green.png"));
			highlight.setLocation(x, y);
		}
	}

	// Constructor where only Grid Coords are given. The function will determine
	// the X/Y pixel coords.
	public Tile(int _coordX, int _coordY) {
		// With top corner (500,0), tile (2,1) gives x = 500 + 1*100/2 - 50 = 500 and y = 0 +
		// 3*50/2 = 75. The last two arguments pass width and height as 1.
		this(_coordX, _coordY, GameActivity.game.getGrid().getTopCorner().x
				+ ((_coordX - _coordY) * WIDTH / 2) - (WIDTH / 2),
				GameActivity.game.getGrid().getTopCorner().y + ((_coordX + _coordY) * HEIGHT / 2),
				1, 1);
	}

	// Used to determine if this Tile is active.
	public boolean isUnlocked() {
		return this.unlocked;
	}

	public void setUnlocked(boolean value) {
		this.unlocked = value;
	}

	public StaticUnit getObject() {
		return this.object;
	}

	public Point getCoordinates() {
		return new Point(coordX, coordY);
	}

	public int getCoordX() {
		return coordX;
	}

	public int getCoordY() {
		return coordY;
	}

	public Type getType() {
		return this.type;
	}

	/**
	 * The object must be non-null, because setZindex is called on it every time. The road check
	 * runs only when a different object is placed.
	 */
	public void placeObject(StaticUnit object) {
		if (this.object != object) {
			if (object != null)
				object.performRoadCheck();
		}
		this.object = object;
		object.setZindex();
	}

	public void removeObject() {
		this.object = null;
	}

	/**
	 * Unlike the constructor, this takes half the grid width as its origin and has no half-tile
	 * shift. On a grid 1000 wide, (2,1) gives 500 + 100 - 50 = 550.
	 */
	public static int getX(int coordX, int coordY) {
		return GameActivity.game.getGrid().getWidth() / 2 + (coordX * WIDTH / 2)
				- coordY * WIDTH / 2;
	}

	public static int getY(int coordX, int coordY) {
		return (coordX + coordY) * HEIGHT / 2;
	}

	public int getCenterPixelX() {
		return x + (WIDTH / 2);
	}

	public int getCenterPixelY() {
		return y + (HEIGHT / 2);
	}

	/**
	 * Edge tiles get fewer entries. On a 3x3 grid, tile (0,0) gets only EAST and SOUTH, always in
	 * the order north, east, south, west. An empty result is not cached, so it is rebuilt on the
	 * next call.
	 */
	public ArrayList<TileNeighbour> getNeighbours() {
		if (neighbours != null && neighbours.size() != 0)
			return neighbours;

		Grid g = GameActivity.game.getGrid();
		neighbours = new ArrayList<TileNeighbour>();
		int tilesX = g.getTileCountX();
		int tilesY = g.getTileCountY();

		if (coordY > 0)
			neighbours.add(new TileNeighbour(common.Constants.Direction.NORTH, g.getTile(
					coordX, coordY - 1)));
		if (coordX < tilesX - 1)
			neighbours.add(new TileNeighbour(common.Constants.Direction.EAST, g.getTile(coordX + 1,
					coordY)));
		if (coordY < tilesY - 1)
			neighbours.add(new TileNeighbour(common.Constants.Direction.SOUTH, g.getTile(coordX,
					coordY + 1)));
		if (coordX > 0)
			neighbours.add(new TileNeighbour(common.Constants.Direction.WEST, g.getTile(coordX - 1,
					coordY)));

		return neighbours;
	}

	public String toString() {
		return "[" + this.coordX + "," + this.coordY + "]";
	}
}
