package objects;

import java.util.ArrayList;

/**
 * A unit that moves over the island. Every one made is kept until clearAllObjects drops them all
 * (when the game pauses or the island is cleared).
 */
public class MovingUnit extends SpriteHolder {
	private static ArrayList<MovingUnit> objects = new ArrayList<MovingUnit>();

	public MovingUnit() {
		synchronized (objects) {
			objects.add(this);
		}
	}

	public static void clearAllObjects() {
		synchronized (objects) {
			for (MovingUnit unit : objects) {
				unit.setSprite(null);
			}
			objects.clear();
		}
	}
}
