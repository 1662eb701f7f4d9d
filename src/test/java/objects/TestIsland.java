package objects;

import com.soldarix.ciabasis.R;

import data.DataCollection;
import data.Database;

import definitions.ExpansionDefinition;

import engine.GameActivity;
import engine.IsometricGame;

import game.Game;
import game.GameAlarm;
import game.GameState;

import interfaces.HUD;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import managers.DataManager;
import managers.ObjectManager;

import org.robolectric.Robolectric;

/**
 * For tests: a new game's seed island, loaded by Game.startUp (game state, grid, bought blocks,
 * units from the objects table, planes), with loading completed. The statics of an earlier
 * test are reset first. The HUD is a do-nothing proxy.
 */
public class TestIsland {

	public static Game load() {
		Game game = Robolectric.buildActivity(Game.class).get();
		GameActivity.init(new GameAlarm(), game.getPackageName(), GameActivity.Platform.GOOGLE_PLAY, "1.0", false, false);
		GameActivity.instance = game;
		GameActivity.game = game;
		GameActivity.hud = (HUD) Proxy.newProxyInstance(HUD.class.getClassLoader(), new Class[] { HUD.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		GameActivity.setLoadingCompleted(false);
		IsometricGame.setMode(IsometricGame.Mode.DEFAULT);

		Database.setContext(game);
		DataManager dcm = new DataManager();
		GameActivity.dcm = dcm;
		dcm.init(game);

		GameState.clear();
		GameState.removeAllAirplanes();
		for (int y = 0; y < ExpansionDefinition.unlocked.length; y++)
			for (int x = 0; x < ExpansionDefinition.unlocked[y].length; x++)
				ExpansionDefinition.unlocked[y][x] = (y == 5 && (x == 4 || x == 6)) ? 1 : 0;

		GameActivity.mLoadingScreen = game.getLayoutInflater().inflate(R.layout.main, null);
		game.startUp();
		CargoFacility.recalculateTotalCargoStorage();
		GameActivity.setLoadingCompleted(true);
		return game;
	}

	public static StaticUnit unit(int id) {
		for (StaticUnit unit : GameState.getUnits())
			if (unit.getId() != null && unit.getId() == id) return unit;
		return null;
	}

	public static ArrayList<StaticUnit> units(String key) {
		ArrayList<StaticUnit> result = new ArrayList<StaticUnit>();
		for (StaticUnit unit : GameState.getUnits())
			if (key.equals(unit.getKey())) result.add(unit);
		return result;
	}

	/**
	 * A new unit from the shop, dragged to the cell, as ConstructionOption and the drag leave it.
	 */
	public static StaticUnit drag(String key, int x, int y) {
		DataCollection.Record record = new DataCollection.Record();
		record.setValue("key", key);
		StaticUnit unit = ObjectManager.getObject(1, record);
		GameState.addUnit(unit);
		unit.snapToTile(Game.grid.getTile(x, y));
		return unit;
	}

	/**
	 * A unit bought, placed and finished at once
	 */
	public static StaticUnit buildReady(String key, int x, int y) {
		StaticUnit unit = drag(key, x, y);
		if (!unit.build()) throw new IllegalStateException(key + " cannot stand at " + x + "," + y);
		GameState.releaseDraggedObjects();
		IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
		unit.speedUp(unit.getSpeedUpSeconds());
		return unit;
	}
}
