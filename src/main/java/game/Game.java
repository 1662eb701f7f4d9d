/*
 * Starts the island game. onCreate sets the shared engine globals before the parent's onCreate
 * runs. startUp loads the saved island once and reports progress as it goes. runThreadedTask
 * drains queued tasks, then runs the periodic updates and notices. Taps the parent leaves
 * unhandled go to planes, units and locked land. The many one-line methods meet interfaces.Game by
 * forwarding to the static GameState and the managers, so the state they touch lives there.
 */
package game;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MotionEvent;

import common.F;
import common.Point;
import common.Timer;

import data.DataCollection;

import definitions.ExpansionDefinition;
import definitions.LevelDefinition;
import definitions.RewardDefinition;

import engine.Engine;
import engine.IsometricGame;
import engine.Layer;
import engine.LoadingScreenProgress;
import engine.Tile;
import engine.TileGrid;

import gui.BuildingReward;
import gui.BuyLand;
import gui.DailyReward;
import gui.HUD;
import gui.ItemSaleNotification;
import gui.LevelUp;
import gui.MaxedOut;
import gui.MedalReward;
import gui.NewSocialOptions;
import gui.OfferwallDialog;
import gui.Quests;
import gui.RateGame;
import gui.SaleNotification;
import gui.SparkSocGames;
import gui.SparkSocPromo;
import gui.Tutorial;

import interfaces.Grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import managers.AdManager;
import managers.ApiManager;
import managers.DataManager;
import managers.FacebookManager;
import managers.ObjectManager;
import managers.RewardManager;
import managers.WindowManager;

import objects.StaticUnit;
import objects.Track;
import objects.TrafficTower;

import vehicles.Airplane;
import vehicles.OwnAirplane;

import com.soldarix.ciabasis.R;

/**
 * The launcher: the island game over the static GameState.
 */
public class Game extends IsometricGame implements interfaces.Game {

	public enum Character { SARAH, ALEX, TOM }

	/**
	 * Unit states; STATE_READY is the default when a saved record has no readable state.
	 */
	public static final int STATE_CONSTRUCTION = 2;
	public static final int STATE_READY = 3;
	public static final int STATE_UPGRADE = 4;
	public static final int STATE_DEMOLISH = 5;

	/**
	 * Static and set in startUp, so ExpansionBlock and other code reach the grid without a Game
	 * reference; it is null before that.
	 */
	public static Grid grid;

	private static final String[] LANGUAGES = { "en", "ar", "da", "de", "es_LA", "fr", "it", "ja", "ko", "nl", "no", "pt_BR", "ru", "sv", "th", "tr", "zh_CN", "zh_TW" };
	/**
	 * Built once by getGridTileTypes and kept from then on.
	 */
	private static int[][] tileTypes;

	/**
	 * Set at the end of startUp. It stops a second load and holds back the periodic work in
	 * runThreadedTask until the island exists.
	 */
	private boolean islandLoaded = false;
	/**
	 * A concurrent queue, so addTask can be called from any thread while runThreadedTask drains
	 * it.
	 */
	private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
	private Tile.Type tileTypeOfDraggedBuilding;
	/**
	 * The two timers time the minute count and the once-a-second notice check, each from its last
	 * start.
	 */
	private Timer minuteTimer = new Timer();
	private Timer checkTimer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Stays empty if the package lookup fails.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			F.debug(e);
		}
		// PLATFORM is read from resources; Platform.valueOf throws if the string is not a
		// constant's name.
		init(new GameAlarm(), getPackageName(), Platform.valueOf(string(this, "PLATFORM")), version, false, false);
		dcm = new DataManager();
		game = this;
		hud = new HUD();
		FacebookManager.enable();
		NewSocialOptions.enableGifts();
		// Called last, so game, dcm and hud are already set when the parent's onCreate runs.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Keeps the roads drawn in this BUILD_TRACK session (true) or demolishes them (false).
	 */
	public static void buildRoads(boolean build) {
		// buildTracks returns a count. Only a positive count while building earns the reward, and
		// the track type is cleared in every case.
		int built = buildTracks(build);
		if (build && built > 0) RewardManager.roadsBuilt(built);
		setTrackType(null);
	}

	/**
	 * Loads the island once for this activity: game state, grid, units, expansions and planes.
	 */
	public void startUp() {
		// A repeat call only reports full progress.
		if (islandLoaded) {
			LoadingScreenProgress.setLoadingProgress(LoadingScreenProgress.MAX_PROGRESS);
			return;
		}
		GameState.init();
		// Progress reaches 1000 after the state, 3000 after the grid, up to 8000 across the units,
		// then MAX_PROGRESS.
		LoadingScreenProgress.setLoadingProgress(1000);

		// The expansions are checked before the unlocked table is read below.
		ExpansionDefinition.checkExpansions();
		grid = new TileGrid();
		// The grid is assigned first, because each tile reads its place from the game's grid.
		grid.addTiles();
		// The table is indexed [blockY][blockX]; a 1 opens that block's tiles.
		for (int y = 0; y < ExpansionDefinition.unlocked.length; y++)
			for (int x = 0; x < ExpansionDefinition.unlocked[y].length; x++)
				if (ExpansionDefinition.unlocked[y][x] == 1) new ExpansionBlock(x, y).openTiles();
		LoadingScreenProgress.setLoadingProgress(3000);

		ArrayList<DataCollection.Record> records = dcm.getObjects();
		for (int i = 0, len = records.size(); i < len; i++) {
			// A record without a readable state loads as ready; a null unit from the manager skips
			// the record.
			StaticUnit unit = ObjectManager.getObject(F.toInt(records.get(i).getValue("state"), STATE_READY), records.get(i));
			if (unit != null) {
				GameState.addUnit(unit, false);
				// Coordinates are set only when both grid values are present.
				if (unit.getGridX() != null && unit.getGridY() != null) unit.setCoordinates(unit.getGridX(), unit.getGridY());
			}
			// E.g. with 10 records, after the fifth the progress is 3000 + 5000*5/10 = 5500. With
			// no records the body never runs, so len is never 0 here.
			LoadingScreenProgress.setLoadingProgress(3000 + 5000 * (i + 1) / len);
		}
		Track.checkImages();

		// Planes are cleared before the saved ones are added, so none are doubled.
		GameState.removeAllAirplanes();
		for (DataCollection.Record record : DataManager.planes.getAllRecords())
			GameState.addAirplane(new OwnAirplane(F.toInt(record.getValue("id"), 0), record.getValue("key"), record.getData()));
		TrafficTower.check();

		islandLoaded = true;
		LoadingScreenProgress.setLoadingProgress(LoadingScreenProgress.MAX_PROGRESS);
	}

	/**
	 * Runs the queued tasks, then the periodic work: timers, planes and, once a second on the UI
	 * thread, the first notice that has something to show.
	 */
	public void runThreadedTask() {
		// Queued tasks run first, on the calling thread, even before the island is loaded.
		Runnable task;
		while ((task = tasks.poll()) != null) task.run();

		// The periodic work waits for both the loaded island and the end of the loading screen.
		if (!islandLoaded || !isLoadingCompleted()) return;

		GameState.updateAllUnits();
		// Iterating over a copy keeps the loop unaffected if checkState changes the plane list.
		for (Airplane airplane : new ArrayList<Airplane>(GameState.getAirplanes())) airplane.checkState();

		// Once 60 seconds have passed the timer is started again and one minute is counted.
		if (minuteTimer.getProgressSeconds() >= 60) {
			minuteTimer.start();
			RewardManager.minutePlayed();
		}

		if (checkTimer.getProgressMillis() >= 1000) {
			checkTimer.start();
			executeOnUiThread(new Runnable() {
				public void run() {
					hud.update(false);
					// Notices appear only when no window is open and the mode is DEFAULT.
					if (!WindowManager.isAnyWindowVisible() && getMode() == Mode.DEFAULT) {
						// one notice at a time: the first check that shows its window ends the row
						boolean shown = Tutorial.check() || LevelUp.check() || MedalReward.check() || BuildingReward.check()
								|| MaxedOut.check() || DailyReward.check() || SaleNotification.check() || ItemSaleNotification.check()
								|| RateGame.check() || SparkSocPromo.check() || SparkSocGames.check()
								|| OfferwallDialog.check(AdManager.getOfferwallImageResourceId(), getString(R.string.would_you_like_free_diamonds));
					}
				}
			});
		}
	}

	/**
	 * A tap that IsometricGame leaves unhandled goes to the plane, the unit (top first) or the
	 * locked expansion block under the finger.
	 */
	@Override
	public synchronized boolean onSceneTouchEvent(MotionEvent event) {
		// The parent's handling wins. Only an unhandled finger lift is processed here, and only
		// once grid and viewport exist.
		boolean handled = super.onSceneTouchEvent(event);
		if (handled || event.getAction() != MotionEvent.ACTION_UP || grid == null || Engine.viewport == null) return handled;

		// Converts the screen touch to a scene point.
		Point p = Engine.viewport.getPoint(event);
		for (Airplane airplane : new ArrayList<Airplane>(GameState.getAirplanes())) {
			// A bounding-box hit, open on the right and bottom edges. It counts only if click()
			// returns true; otherwise the search goes on.
			if (airplane.isVisible() && p.x >= airplane.getX() && p.x < airplane.getX() + airplane.getWidth()
					&& p.y >= airplane.getY() && p.y < airplane.getY() + airplane.getHeight() && airplane.click())
				return true;
		}

		ArrayList<StaticUnit> units = new ArrayList<StaticUnit>(GameState.getUnits());
		// Sorted by z-index from high to low, so the unit with the highest z-index gets the tap
		// first.
		Collections.sort(units, new Comparator<StaticUnit>() {
			public int compare(StaticUnit a, StaticUnit b) {
				return b.getZindex() - a.getZindex();
			}
		});
		for (StaticUnit unit : units)
			if (unit.checkClick(p.x, p.y)) return true;

		Tile tile = grid.inside(p);
		// Only a locked tile in DEFAULT mode leads to a purchase.
		if (tile != null && !tile.isUnlocked() && getMode() == Mode.DEFAULT) {
			// Integer division turns tile coordinates into block coordinates, e.g. with SIZE 8,
			// tile (17,9) falls in block (2,1).
			ExpansionBlock block = new ExpansionBlock(tile.getCoordX() / ExpansionDefinition.SIZE, tile.getCoordY() / ExpansionDefinition.SIZE);
			// The block's own record is checked too, so an executed block does not open BuyLand
			// even if its tile reads locked.
			if (!block.isUnlocked()) {
				BuyLand.open(block);
				return true;
			}
		}
		return false;
	}

	/**
	 * Every change is stored as it happens; a changed island also goes to the server.
	 */
	public void quit() {
		// Only a changed island forces the next API call to go to the server.
		if (islandChangedSinceLastSave()) {
			ApiManager.forceNextApiCallToServer();
			ApiManager.update();
		}
	}

	public void initGameState() {
		GameState.init();
	}

	public AssetManager getAssetManager() {
		return getAssets();
	}

	/**
	 * The task runs at the start of the next runThreadedTask pass.
	 */
	public void addTask(Runnable r) {
		tasks.add(r);
	}

	public Grid getGrid() {
		return grid;
	}

	/**
	 * Drawn in this order; a sprite goes to the first layer whose text its asset path holds.
	 */
	public Layer[] getListOfLayers() {
		// Each call builds new Layer objects; Engine.onLoadScene hands them to Scene.setLayers.
		return new Layer[] {
			new Layer("images/tile"),
			new Layer("images/river"),
			new Layer("images/road"),
			new Layer("images/walkway"),
			new Layer(""),
			new Layer("images/airplanes/"),
			new Layer("images/icon_")
		};
	}

	public void resetViewport() {
		// Does nothing until the scene load and startUp have set the viewport and the grid.
		if (Engine.viewport != null && grid != null) Engine.viewport.centerCamera();
	}

	public void addCash(long amount) {
		GameState.addCash(amount, false);
	}

	/**
	 * These sound variants add the amount first, then play the collect sound only when asked.
	 */
	public void addCash(long amount, boolean playSoundWhenAdding) {
		addCash(amount);
		if (playSoundWhenAdding) Sfx.collect();
	}

	public void substractCash(long amount) {
		GameState.substractCash(amount);
	}

	public long getAmountCash() {
		return GameState.getAmountCash();
	}

	public void addGold(long amount) {
		GameState.addGold(amount, false);
	}

	public void addGold(long amount, boolean playSoundWhenAdding) {
		addGold(amount);
		if (playSoundWhenAdding) Sfx.collect();
	}

	public void substractGold(long amount) {
		GameState.substractGold(amount);
	}

	public long getAmountGold() {
		return GameState.getAmountGold();
	}

	public void addDiamonds(long amount) {
		GameState.addDiamonds(amount);
	}

	public void addDiamonds(long amount, boolean playSoundWhenAdding) {
		addDiamonds(amount);
		if (playSoundWhenAdding) Sfx.collect();
	}

	public void substractDiamonds(long amount) {
		GameState.substractDiamonds(amount);
	}

	public long getAmountDiamonds() {
		return GameState.getAmountDiamonds();
	}

	public void addXP(long amount) {
		GameState.addXP(amount);
	}

	public long getAmountXP() {
		return GameState.getAmountXP();
	}

	public void islandChanged() {
		GameState.islandChanged();
	}

	public boolean islandChangedSinceLastSave() {
		return GameState.islandChangedSinceLastSave();
	}

	public void islandSaved() {
		GameState.islandSaved();
	}

	public long getTotalMinutesPlayed() {
		return GameState.getTotalMinutesPlayed();
	}

	public int getMinutesPlayedInThisSession() {
		// Whole minutes, rounded down, e.g. 119999 ms gives 1.
		return (int) (getTimePassedMillis() / 60000);
	}

	public void addUnit(StaticUnit obj) {
		GameState.addUnit(obj);
	}

	public void removeUnit(StaticUnit obj) {
		GameState.removeUnit(obj);
	}

	public ArrayList<StaticUnit> getUnits() {
		return GameState.getUnits();
	}

	public void clearQuests() {
		Quests.clear();
	}

	public boolean objectExists(String name) {
		return ObjectManager.exists(name);
	}

	/**
	 * Read through the DataManager set in onCreate.
	 */
	public String getObjectProperty(String objectName, String propertyName) {
		return dcm.getObjectProperty(objectName, propertyName);
	}

	public Tile.Type getTileTypeOfDraggedBuilding() {
		return tileTypeOfDraggedBuilding;
	}

	public void setTileTypeOfDraggedBuilding(Tile.Type type) {
		tileTypeOfDraggedBuilding = type;
	}

	public StaticUnit getDraggingObject() {
		return GameState.getDraggingObject();
	}

	public ArrayList<StaticUnit> getDraggingObjects() {
		return GameState.getDraggingObjects();
	}

	public void releaseDraggedObjects() {
		GameState.releaseDraggedObjects();
	}

	public String[] getAvailableLanguages() {
		return LANGUAGES;
	}

	/**
	 * The island: water around it, a shore and a beach inside, land, and the airport in the east
	 * column of expansion blocks.
	 */
	public int[][] getGridTileTypes() {
		// Built on the first call. The size comes from the expansion table, one SIZE x SIZE square
		// per block.
		if (tileTypes == null) {
			int rows = ExpansionDefinition.unlocked.length * ExpansionDefinition.SIZE;
			// Reads the first row's length, so the table needs at least one row, and every row is
			// taken to be that long.
			int cols = ExpansionDefinition.unlocked[0].length * ExpansionDefinition.SIZE;
			tileTypes = new int[rows][cols];
			for (int y = 0; y < rows; y++)
				for (int x = 0; x < cols; x++) {
					// edge is the tile's distance to the nearest border, 0 on the outermost ring.
					int edge = Math.min(Math.min(x, y), Math.min(cols - 1 - x, rows - 1 - y));
					// The tests apply in order: the two outer rings get 0, then the last SIZE
					// columns get 5, then ring 2 gets 1, ring 3 gets 2 and the rest get 3. E.g. a
					// tile at edge 2 in the last columns gets 5, not 1.
					tileTypes[y][x] = edge < 2 ? 0 : x >= cols - ExpansionDefinition.SIZE ? 5 : edge == 2 ? 1 : edge == 3 ? 2 : 3;
				}
		}
		return tileTypes;
	}

	public int countFacilities(String facilityName) {
		return GameState.countFacilities(facilityName);
	}

	public int getUserLevel() {
		return GameState.getLevel();
	}

	public boolean isPlayerMaxedOut() {
		return LevelDefinition.isMaxedOut();
	}

	public boolean isTutorialFinished() {
		return Tutorial.isFinished();
	}

	public String getUserKey() {
		return GameState.getUserKey();
	}

	public void islandSharedOnFacebook() {
		// Counts one share towards the SHARE_ISLAND reward.
		RewardDefinition.plusOne("SHARE_ISLAND");
	}

	public void videoAdWatched() {
		RewardManager.videoAdWatched();
	}

	/**
	 * Video credits are paid as gold, with the collect sound.
	 */
	public void addSSAVideoCredits(long credits) {
		addGold(credits, true);
	}

	public int getCloudAmount() {
		return 0;
	}

	public HashMap<String, String> getGameStateAsHashMap() {
		return GameState.toHashMap();
	}

	public void playApplauseSound() {
		Sfx.applause();
	}
}
