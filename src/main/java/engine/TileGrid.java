package engine;

import common.Point;

import interfaces.Grid;

import java.util.ArrayList;

/**
 * The island's grid of TILES_X x TILES_Y tiles, with their types from
 * GameActivity.game.getGridTileTypes(). Its bounding box is centred in the background; the
 * tile (0,0) has its top corner at the grid's top corner.
 */
public class TileGrid implements Grid {
	public static final int TILES_X = 56;
	public static final int TILES_Y = 64;

	private Tile[][] tiles = new Tile[TILES_Y][TILES_X];
	private Point topCorner;

	public TileGrid() {
		topCorner = new Point((GameActivity.getBackgroundTotalWidth() - getWidth()) / 2 + TILES_Y * Tile.WIDTH / 2,
				(GameActivity.getBackgroundTotalHeight() - getHeight()) / 2);
	}

	/**
	 * Needs this grid to be the game's grid already: each tile reads its place from it.
	 */
	public void addTiles() {
		for (int y = 0; y < TILES_Y; y++) {
			for (int x = 0; x < TILES_X; x++) {
				tiles[y][x] = new Tile(x, y);
			}
		}
	}

	/**
	 * Null outside the grid
	 */
	public Tile getTile(int x, int y) {
		if (x < 0 || y < 0 || x >= TILES_X || y >= TILES_Y) {
			return null;
		}
		return tiles[y][x];
	}

	/**
	 * The tile whose diamond holds the scene point, e.g. a point just below the top corner gives
	 * tile (0,0); null outside the grid.
	 */
	public Tile inside(Point point) {
		double dx = (point.x - topCorner.x) / (double)Tile.WIDTH;
		double dy = (point.y - topCorner.y) / (double)Tile.HEIGHT;
		return getTile((int)Math.floor(dy + dx), (int)Math.floor(dy - dx));
	}

	public Point getTopCorner() {
		return topCorner;
	}

	public Point getLeftCorner() {
		return new Point(topCorner.x - TILES_Y * Tile.WIDTH / 2, topCorner.y + TILES_Y * Tile.HEIGHT / 2);
	}

	public int getWidth() {
		return (TILES_X + TILES_Y) * Tile.WIDTH / 2;
	}

	public int getHeight() {
		return (TILES_X + TILES_Y) * Tile.HEIGHT / 2;
	}

	public int getTileCountX() {
		return TILES_X;
	}

	public int getTileCountY() {
		return TILES_Y;
	}

	public boolean isOccupied(int x, int y) {
		Tile tile = getTile(x, y);
		return tile != null && tile.getObject() != null;
	}

	public boolean isUnavailable(int x, int y) {
		Tile tile = getTile(x, y);
		return tile == null || tile.getType() == Tile.Type.UNAVAILABLE;
	}

	/**
	 * Within the island the player owns: an unlocked tile
	 */
	public boolean isWithinBounds(int x, int y) {
		Tile tile = getTile(x, y);
		return tile != null && tile.isUnlocked();
	}

	public ArrayList<Tile> getTiles() {
		ArrayList<Tile> result = new ArrayList<Tile>();
		for (int y = 0; y < TILES_Y; y++) {
			for (int x = 0; x < TILES_X; x++) {
				if (tiles[y][x] != null) result.add(tiles[y][x]);
			}
		}
		return result;
	}
}
