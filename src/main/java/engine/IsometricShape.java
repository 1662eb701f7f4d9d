package engine;

import common.Point;

/**
 * A diamond of width x height tiles on the isometric grid. x,y is the top-left pixel of its
 * bounding box; width runs down to the right, height down to the left.
 */
public class IsometricShape {
	public int x, y;
	protected int width, height;

	public IsometricShape(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Point getTopCorner() {
		return new Point(x + height * Tile.WIDTH / 2, y);
	}

	public Point getLeftCorner() {
		return new Point(x, y + height * Tile.HEIGHT / 2);
	}

	public Point getRightCorner() {
		return new Point(x + (width + height) * Tile.WIDTH / 2, y + width * Tile.HEIGHT / 2);
	}
}
