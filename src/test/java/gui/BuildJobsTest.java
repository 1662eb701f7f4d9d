package gui;

import static game.Launcher.click;
import static game.Launcher.dismissNotices;
import static game.Launcher.hud;
import static game.Launcher.item;
import static game.Launcher.press;
import static game.Launcher.screen;
import static game.Launcher.text;
import static game.Launcher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.soldarix.ciabasis.R;

import common.Alert;

import definitions.RewardDefinition;

import drawables.Image;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;
import engine.Tile;

import game.Game;
import game.GameState;
import game.Launcher;

import managers.DiskLruImageCache;
import managers.WindowManager;

import objects.Accomodation;
import objects.Attraction;
import objects.Road;
import objects.SpriteHolder;
import objects.StaticUnit;
import objects.Terminal;
import objects.TestIsland;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Building from the shop, managing a building (a house's passengers among its profits), roads
 * and the edit modes as a player runs them, from the launcher: the HUD's buttons and the windows
 * are clicked, the island is tapped and dragged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BuildJobsTest {

	private Game game;

	@After
	public void stop() {
		Launcher.stop();
	}

	/**
	 * Starts the game and closes what it shows first (the tutorial of a new game).
	 */
	private void start() throws Exception {
		game = Launcher.start();
		Launcher.idle(1500);
		dismissNotices();
	}

	private static float[] center(Tile tile) {
		return screen(tile.getCenterPixelX(), tile.getCenterPixelY());
	}

	/** A touch on the screen, through the activity as the system hands it on */
	private boolean touch(int action, float[] p) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
		boolean handled = game.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}

	/** A finger drags the island by so many pixels from the middle of the screen */
	private boolean pan(float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, new float[] { 400, 240 });
		for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, new float[] { 400 + dx * i / 5, 240 + dy * i / 5 });
		return touch(MotionEvent.ACTION_UP, new float[] { 400 + dx, 240 + dy });
	}

	/** Pans until the scene point is near the middle of the screen */
	private void show(int sceneX, int sceneY) {
		float[] p = screen(sceneX, sceneY);
		for (int i = 0; i < 10 && (Math.abs(p[0] - 400) > 150 || Math.abs(p[1] - 240) > 100); i++) {
			pan(Math.max(-350, Math.min(350, 400 - p[0])), Math.max(-200, Math.min(200, 240 - p[1])));
			p = screen(sceneX, sceneY);
		}
		assertTrue(p[0] > 0 && p[0] < 800 && p[1] > 0 && p[1] < 480);
	}

	/** A tap on the upper middle of a unit's image, where the units before it don't reach */
	private void tap(SpriteHolder unit) throws InterruptedException {
		dismissNotices();
		show(unit.getX() + unit.getWidth() / 2, unit.getY() + unit.getHeight() / 3);
		float[] p = screen(unit.getX() + unit.getWidth() / 2, unit.getY() + unit.getHeight() / 3);
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_UP, p);
		Launcher.idle(0);
	}

	/** A tap on the middle of a tile */
	private void tap(Tile tile) throws InterruptedException {
		dismissNotices();
		show(tile.getCenterPixelX(), tile.getCenterPixelY());
		touch(MotionEvent.ACTION_DOWN, center(tile));
		touch(MotionEvent.ACTION_UP, center(tile));
		Launcher.idle(0);
	}

	/** Two fingers move apart by the factor */
	private void pinch(float factor) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP };
		float[] distances = { 100, 100, 100, 100 * factor, 100 * factor, 100 * factor };
		for (int i = 0; i < actions.length; i++) {
			coords[0].x = 400 - distances[i] / 2;
			coords[1].x = 400 + distances[i] / 2;
			coords[0].y = coords[1].y = 240;
			int count = i == 0 || i == actions.length - 1 ? 1 : 2;
			MotionEvent event = MotionEvent.obtain(now, now, actions[i], count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
			game.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Drags the finger from one tile to another, a tile a move */
	private void drag(Tile from, Tile to) throws InterruptedException {
		show(from.getCenterPixelX(), from.getCenterPixelY());
		touch(MotionEvent.ACTION_DOWN, center(from));
		int x = from.getCoordX(), y = from.getCoordY();
		while (x != to.getCoordX() || y != to.getCoordY()) {
			x += Integer.signum(to.getCoordX() - x);
			y += Integer.signum(to.getCoordY() - y);
			touch(MotionEvent.ACTION_MOVE, center(Game.grid.getTile(x, y)));
		}
		touch(MotionEvent.ACTION_UP, center(to));
		Launcher.idle(0);
	}

	/** What was paid in "cash" or "gold" (rewards may credit some meanwhile) */
	private static long spent(String currency) {
		return Long.parseLong(GameActivity.dcm.getGameStateProperty(currency + "Spent", "0"));
	}

	private static Tile tile(StaticUnit unit) {
		return Game.grid.getTile(unit.getGridX(), unit.getGridY());
	}

	private static String image(SpriteHolder holder) {
		return ((Image) holder.getSprite()).getAssetPath();
	}

	/**
	 * The shop's images are cached on disk, and a cached one is found under the key it was put with
	 */
	@Test
	public void aCachedShopImageIsFoundByItsKey() {
		Game game = TestIsland.load();
		DiskLruImageCache cache = new DiskLruImageCache(game, "shop", 1024 * 1024, Bitmap.CompressFormat.PNG, 100);
		cache.put("terminal", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertTrue(cache.containsKey("terminal"));
		assertFalse(cache.containsKey("hangar1"));
	}

	@Test
	public void buildFromTheShop() throws Exception {
		start();
		long spent = spent("cash");

		press(R.id.button_build);
		assertTrue(ShopMenu.isOpen());
		click(view(ShopMenu.class, R.id.option2));
		assertEquals(ShopMenu.Type.AIRPORT, ShopMenu.getActiveType());
		click(view(ShopMenu.class, R.id.button_back));
		assertEquals(ShopMenu.Type.MAIN, ShopMenu.getActiveType());
		click(view(ShopMenu.class, R.id.option5));
		assertEquals(ShopMenu.Type.ACCOMODATIONS, ShopMenu.getActiveType());
		click(item(view(ShopMenu.class, R.id.grid), 0));
		assertTrue(ConstructionOption.isOpen());
		assertEquals(game.getString(R.string.hotel1), text(ConstructionOption.class, R.id.building_name));
		assertTrue(text(ConstructionOption.class, R.id.building_details).contains("100 "));

		click(view(ConstructionOption.class, R.id.button_ok));
		assertFalse(WindowManager.isAnyWindowVisible());
		StaticUnit hotel = GameState.getDraggingObject();
		assertEquals("hotel1", hotel.getKey());
		assertEquals(IsometricGame.Mode.DRAGGING, IsometricGame.getMode());
		assertTrue(hud(R.id.button_mirror).isShown());

		drag(tile(hotel), Game.grid.getTile(33, 44));
		assertEquals(Integer.valueOf(33), hotel.getGridX());
		assertEquals(Integer.valueOf(44), hotel.getGridY());
		press(R.id.button_mirror);
		assertTrue(hotel.isMirrored());
		press(R.id.button_ok);
		assertEquals(2, hotel.getState());
		assertSame(hotel, Game.grid.getTile(34, 45).getObject());
		assertEquals(spent + 5000, spent("cash"));
		assertTrue(hud(R.id.button_build).isShown());

		// the construction time passes, and the game's loop finishes the building
		hotel.warpSeconds(hotel.getConstructionTimeLeftSeconds());
		for (int i = 0; i < 30 && hotel.getState() != 3; i++) Launcher.idle(100);
		assertEquals(3, hotel.getState());

		// short of money: the exchange, then the bank, then the shop's treasures
		GameState.substractCash(GameState.getAmountCash() - 1000);
		GameState.substractDiamonds(GameState.getAmountDiamonds());
		press(R.id.button_build);
		click(view(ShopMenu.class, R.id.option5));
		click(item(view(ShopMenu.class, R.id.grid), 0));
		click(view(ConstructionOption.class, R.id.button_ok));
		assertTrue(Exchange.isOpen());
		assertNull(GameState.getDraggingObject());
		click(view(Exchange.class, R.id.exchange_ok));
		assertTrue(GoToBank.isOpen());
		click(view(GoToBank.class, R.id.button_bank));
		assertTrue(ShopMenu.isOpen());
		assertEquals(ShopMenu.Type.SHOP, ShopMenu.getActiveType());
	}

	@Test
	public void manageABuilding() throws Exception {
		start();

		// profit: the resort's time has come, a tap collects it
		Accomodation resort = (Accomodation) TestIsland.unit(4);
		resort.setProfitTimer(Alert.setRelativeExpirationSeconds(0));
		for (int i = 0; i < 30 && !"images/icon_cash.png".equals(resort.getIcon().getImagePath()); i++) Launcher.idle(100);
		long cash = GameState.getAmountCash();
		tap(resort);
		assertEquals(cash + 300, GameState.getAmountCash());
		assertFalse(Building.isOpen());

		// the terminal: upgrade, then speed it up with gold
		Terminal terminal = (Terminal) TestIsland.unit(18);
		tap(terminal);
		assertTrue(Building.isOpen());
		assertEquals(terminal.getName(), text(Building.class, R.id.building_name));
		assertEquals(game.getString(R.string.upgrade), text(Building.class, R.id.button1_text));
		long spent = spent("cash");
		click(view(Building.class, R.id.button1));
		assertFalse(Building.isOpen());
		assertEquals(4, terminal.getState());
		assertEquals(spent + 15000, spent("cash"));

		tap(terminal);
		assertEquals(game.getString(R.string.speedup), text(Building.class, R.id.button1_text));
		long gold = spent("gold");
		long cost = terminal.getSpeedUpCostGold();
		click(view(Building.class, R.id.button1));
		assertEquals(gold + cost, spent("gold"));
		assertEquals(3, terminal.getState());
		assertEquals(1, terminal.getCurrentUpgradeLevel());

		// the park: relocate it with a drag, then demolish it after a confirmation
		StaticUnit park = TestIsland.unit(2);
		tap(park);
		click(view(Building.class, R.id.button2));
		assertFalse(Building.isOpen());
		assertEquals(IsometricGame.Mode.DRAGGING, IsometricGame.getMode());
		drag(tile(park), Game.grid.getTile(33, 44));
		press(R.id.button_ok);
		assertSame(park, Game.grid.getTile(33, 44).getObject());
		assertNull(Game.grid.getTile(33, 40).getObject());
		assertEquals(3, park.getState());

		tap(park);
		assertEquals(game.getString(R.string.destroy), text(Building.class, R.id.button1_text));
		click(view(Building.class, R.id.button1));
		assertTrue(Dialog.isOpen());
		click(view(Dialog.class, R.id.dialog_ok));
		assertFalse(WindowManager.isAnyWindowVisible());
		assertEquals(5, park.getState());
		park.warpSeconds(park.getDemolishTimeLeftSeconds());
		for (int i = 0; i < 30 && GameState.getUnits().contains(park); i++) Launcher.idle(100);
		assertNull(Game.grid.getTile(33, 44).getObject());
	}

	@Test
	public void aHouseBringsPassengers() throws Exception {
		start();
		press(R.id.button_build);
		click(view(ShopMenu.class, R.id.option4));
		assertEquals(ShopMenu.Type.HOUSES, ShopMenu.getActiveType());
		click(item(view(ShopMenu.class, R.id.grid), 0));
		assertTrue(text(ConstructionOption.class, R.id.building_details).contains("10 " + game.getString(R.string.passengers)));
		click(view(ConstructionOption.class, R.id.button_ok));
		Attraction house = (Attraction) GameState.getDraggingObject();
		drag(tile(house), Game.grid.getTile(37, 43));
		press(R.id.button_ok);
		house.warpSeconds(house.getConstructionTimeLeftSeconds());
		for (int i = 0; i < 30 && house.getState() != 3; i++) Launcher.idle(100);

		// its profit time passes: a tap collects the passengers and counts the quest
		house.setProfitTimer(Alert.setRelativeExpirationSeconds(0));
		for (int i = 0; i < 30 && !"images/icon_passengers.png".equals(house.getIcon().getImagePath()); i++) Launcher.idle(100);
		long passengers = GameState.getPassengers();
		long collected = RewardDefinition.get("PASSENGERS_COLLECTED").getCurrentValue();
		tap(house);
		assertEquals(passengers + 10, GameState.getPassengers());
		assertEquals(collected + 1, RewardDefinition.get("PASSENGERS_COLLECTED").getCurrentValue());
		assertFalse(Building.isOpen());

		// a full terminal keeps them waiting, and the window says so
		GameState.addPassengers(Terminal.getMaxPassengers(), true);
		passengers = GameState.getPassengers();
		house.setProfitTimer(Alert.setRelativeExpirationSeconds(0));
		Launcher.idle(300);
		assertEquals("images/icon_transparent.png", house.getIcon().getImagePath());
		tap(house);
		assertTrue(text(Building.class, R.id.building_properties).contains(game.getString(R.string.terminal_is_full)));
		assertEquals(passengers, GameState.getPassengers());
	}

	@Test
	public void roadsAndEditModes() throws Exception {
		start();
		int units = GameState.getUnits().size();

		// roads: two taps on free land and one on a road, then OK keeps the new two
		press(R.id.button_road);
		assertEquals(IsometricGame.Mode.BUILD_TRACK, IsometricGame.getMode());
		assertFalse(hud(R.id.button_build).isShown());
		tap(Game.grid.getTile(38, 43));
		tap(Game.grid.getTile(37, 43));
		StaticUnit old = Game.grid.getTile(39, 44).getObject();
		tap(Game.grid.getTile(39, 44));
		assertSame(old, Game.grid.getTile(39, 44).getObject());
		press(R.id.button_ok);
		assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());
		assertEquals(units + 2, GameState.getUnits().size());
		Road road = (Road) Game.grid.getTile(38, 43).getObject();
		// joined to the north, east and west
		assertEquals("images/road9.png", image(road));
		assertTrue(GameActivity.dcm.objectWithIdExists(road.getId()));

		// cancel takes back what this session drew
		press(R.id.button_road);
		tap(Game.grid.getTile(34, 45));
		assertTrue(Game.grid.getTile(34, 45).getObject() instanceof Road);
		press(R.id.button_cancel);
		assertNull(Game.grid.getTile(34, 45).getObject());
		assertEquals(units + 2, GameState.getUnits().size());

		// demolish mode: a road and the park are marked, OK takes them down
		StaticUnit park = Game.grid.getTile(33, 40).getObject();
		press(R.id.button_demolish);
		assertEquals(IsometricGame.Mode.DESTROY, IsometricGame.getMode());
		tap(road);
		tap(park);
		assertTrue(road.isMarkedForDemolishing());
		assertTrue(park.isMarkedForDemolishing());
		press(R.id.button_ok);
		assertNull(Game.grid.getTile(38, 43).getObject());
		assertEquals(5, park.getState());

		// relocate mode: the resort is picked up, mirrored and put down elsewhere
		StaticUnit resort = TestIsland.unit(4);
		press(R.id.button_relocate);
		assertEquals(IsometricGame.Mode.RELOCATE, IsometricGame.getMode());
		tap(resort);
		assertEquals(IsometricGame.Mode.DRAGGING, IsometricGame.getMode());
		drag(tile(resort), Game.grid.getTile(34, 45));
		press(R.id.button_mirror);
		press(R.id.button_ok);
		assertSame(resort, Game.grid.getTile(34, 45).getObject());
		assertTrue(resort.isMirrored());
		assertEquals(3, resort.getState());

		// hide the buildings and show them again
		press(R.id.button_eye);
		assertFalse(resort.isVisible());
		assertTrue(old.isVisible());
		press(R.id.button_eye);
		assertTrue(resort.isVisible());

		// zoom with the button, then pinch in, then pan with a finger
		double zoom = Engine.viewport.getZoom();
		press(R.id.button_zoom);
		assertNotEquals(zoom, Engine.viewport.getZoom(), 0.01);
		zoom = Engine.viewport.getZoom();
		pinch(1.25f);
		assertEquals(zoom / 1.25, Engine.viewport.getZoom(), 0.01);
		int x = Engine.viewport.x, y = Engine.viewport.y;
		assertTrue(pan(100, 50));
		assertTrue(Engine.viewport.x > x);
		assertTrue(Engine.viewport.y > y);
	}
}
