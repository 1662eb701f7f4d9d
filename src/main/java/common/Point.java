package common;

/**
 * A point in screen or scene pixels.
 */
public class Point {
	public int x;
	public int y;
	
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/** Touch coordinates are cut to whole pixels. */
	public Point(float x, float y) {
		this((int) x, (int) y);
	}
	
	@Override
	public Point clone() {
		return new Point(x, y);
	}
}
