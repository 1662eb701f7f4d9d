package objects;

/**
 * Moves a holder in a straight line from (x1,y1) to (x2,y2) in durationMs once started. A holder
 * starts afterMoveModifier when this one is finished (SpriteHolder.onSceneUpdate).
 */
public class MoveModifier {
	public MoveModifier afterMoveModifier;
	
	private int x1, y1, x2, y2;
	private int durationMs;
	private long startTime = -1;
	
	public MoveModifier(int x1, int y1, int x2, int y2, int durationMs) {
		this(x1, y1, x2, y2, durationMs, null);
	}
	
	public MoveModifier(int x1, int y1, int x2, int y2, int durationMs, MoveModifier after) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.durationMs = durationMs;
		this.afterMoveModifier = after;
	}
	
	public void start() {
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * False until started.
	 */
	public boolean isFinished() {
		return startTime >= 0 && System.currentTimeMillis() - startTime >= durationMs;
	}
	
	/**
	 * 0 before the start, 1 at the end.
	 */
	private float getProgress() {
		if (startTime < 0) return 0;
		if (isFinished()) return 1;
		return (System.currentTimeMillis() - startTime) / (float) durationMs;
	}
	
	public int getX() {
		return x1 + Math.round((x2 - x1) * getProgress());
	}
	
	public int getY() {
		return y1 + Math.round((y2 - y1) * getProgress());
	}
}
