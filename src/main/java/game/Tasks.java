package game;

import engine.IsometricGame;

import java.util.ArrayList;

import objects.StaticUnit;

/**
 * Jobs on many units at once.
 */
public class Tasks {

	/**
	 * Demolishes what was marked in destroy mode: tracks at once, buildings after their demolish
	 * time.
	 */
	public static void demolishMarkedObjects() {
		// Back in the default mode first, so buildings show the demolish look
		IsometricGame.setMode(IsometricGame.Mode.DEFAULT);

		ArrayList<StaticUnit> units = GameState.getUnits();
		for (int i = 0, len = units.size(); i < len; i++) {
			StaticUnit unit = units.get(i);
			if (unit != null && unit.isMarkedForDemolishing()) {
				unit.setMarkForDemolishing(false);
				if (unit.isRoad()) {
					unit.demolish();
				} else {
					unit.startDemolish();
				}
			}
		}
	}
}
