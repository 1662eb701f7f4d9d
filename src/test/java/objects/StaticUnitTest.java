/*
 * Each test starts from TestIsland.load(), so seed unit ids, their tiles and the starting cash,
 * fuel, passengers and tourist points are the same every time. The assertions read a unit's state
 * number: 1 while dragged, 2 under construction, 3 ready, 4 upgrading and 5 demolishing. speedUp
 * with getSpeedUpSeconds ends whichever timer is running at once, and stored() reads the saved row
 * to show each change reached the database. Profits are driven by setting a timer to expire now
 * and then calling update or click.
 */
package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import common.Alert;

import drawables.Image;

import engine.GameActivity;
import engine.IsometricGame;
import engine.Tile;

import game.Game;
import game.GameState;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The island's static units on the seed island: where they may stand and which tiles they take,
 * construction, upgrade and demolition with their timers and costs, relocation, profits and the
 * caps on passengers, tourist points and fuel.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticUnitTest {

	@Before
	public void setUp() {
		TestIsland.load();
	}

	/**
	 * Game.grid is static and filled by TestIsland.load, so tiles belong to the current test's
	 * island.
	 */
	private static Tile tile(int x, int y) {
		return Game.grid.getTile(x, y);
	}

	/** What was paid in cash (rewards may credit cash at the same time) */
	private static long cashSpent() {
		return Long.parseLong(GameActivity.dcm.getGameStateProperty("cashSpent", "0"));
	}

	/**
	 * Reads one column of the unit's saved row by its id, so it needs a unit that has been built.
	 */
	private static String stored(StaticUnit unit, String column) {
		return GameActivity.dcm.getObjectProperties(unit.getId()).get(column);
	}

	@Test
	public void theSeedIslandStandsOnItsTilesBesideItsRoads() {
		StaticUnit terminal = TestIsland.unit(18);
		assertTrue(terminal instanceof Terminal);
		// The terminal covers (48,44) to (50,46); (51,44), just past the edge, is empty.
		assertSame(terminal, tile(48, 44).getObject());
		assertSame(terminal, tile(50, 46).getObject());
		assertNull(tile(51, 44).getObject());
		assertTrue(TestIsland.unit(19).isMirrored());

		// the buildings were loaded before the roads, and still see them
		assertTrue(TestIsland.unit(4).checkForRoad());
		assertTrue(TestIsland.unit(4).hasRoad());
		assertTrue(TestIsland.unit(2).hasRoad());
		assertFalse(TestIsland.unit(3).checkForRoad());
	}

	@Test
	public void aNewBuildingNeedsFreeBoughtLandOfItsTypeAndIsPaidForWhenPlaced() {
		StaticUnit hotel = TestIsland.drag("hotel1", 37, 40);
		// Three failing spots: (37,40), (20,20) and (50,42). Each build returns false and the
		// hotel stays dragged in state 1.
		assertFalse(hotel.isValidLocation());
		assertFalse(hotel.build());
		hotel.snapToTile(tile(20, 20));
		assertFalse(hotel.build());
		hotel.snapToTile(tile(50, 42));
		assertFalse(hotel.build());
		assertEquals(1, hotel.getState());

		long spent = cashSpent();
		hotel.snapToTile(tile(33, 44));
		assertTrue(hotel.build());
		// The first hotel1 costs 5000 cash, and tile (34,45) inside its footprint now points to
		// it.
		assertEquals(spent + 5000, cashSpent());
		assertSame(hotel, tile(34, 45).getObject());
		assertEquals(2, hotel.getState());
		// the tutorial keeps construction at 30 seconds at most
		assertTrue(hotel.getConstructionTimeLeftSeconds() > 0 && hotel.getConstructionTimeLeftSeconds() <= 30);
		assertEquals("2", stored(hotel, "state"));
		assertEquals("33", stored(hotel, "gridX"));
	}

	@Test
	public void constructionEndsWithItsTimerAndTheNoRoadIconWaitsForARoad() {
		StaticUnit hotel = TestIsland.drag("hotel1", 33, 44);
		hotel.build();
		GameState.releaseDraggedObjects();

		// Just after building, a speed-up costs 250 cash or 1 gold; an update does not end
		// construction, and warping 10 seconds leaves at most 20 of the 30.
		assertEquals(250, hotel.getSpeedUpCostCash());
		assertEquals(1, hotel.getSpeedUpCostGold());
		hotel.update(false);
		assertEquals(2, hotel.getState());
		hotel.warpSeconds(10);
		assertTrue(hotel.getConstructionTimeLeftSeconds() <= 20);

		// Speeding up by exactly the remaining seconds finishes construction: state 3, no gold
		// cost left, and 3 stored.
		assertTrue(hotel.speedUp(hotel.getSpeedUpSeconds()));
		assertEquals(3, hotel.getState());
		assertEquals(0, hotel.getSpeedUpCostGold());
		assertEquals("3", stored(hotel, "state"));
		assertFalse(hotel.hasRoad());
		assertEquals("images/icon_noroad.png", hotel.getIcon().getImagePath());

		// A road built at (35,44) and added to GameState makes hasRoad true and switches the icon
		// from noroad to transparent.
		Road road = new Road(null);
		road.snapToTile(tile(35, 44));
		assertTrue(road.build());
		GameState.addUnit(road);
		assertTrue(hotel.hasRoad());
		assertEquals("images/icon_transparent.png", hotel.getIcon().getImagePath());
	}

	@Test
	public void everyCopyRaisesThePriceExceptForAttractionsAndTheFuelDepotHasItsOwnTable() {
		assertEquals(5000, TestIsland.drag("hotel1", 33, 44).getConstructionCash());
		GameState.releaseDraggedObjects();
		TestIsland.buildReady("hotel1", 33, 44);
		TestIsland.buildReady("hotel1", 33, 46);
		// 5000 plus an eighth for each of the two built
		assertEquals(6250, TestIsland.drag("hotel1", 32, 40).getConstructionCash());
		GameState.releaseDraggedObjects();
		// A sale key that ends a minute from now cuts the price to 75 %: 6250 × 75 / 100 = 4687 in
		// integer arithmetic.
		GameActivity.dcm.setApiProperty("sale.item.hotel1", String.valueOf(System.currentTimeMillis() + 60000));
		assertEquals(6250 * 75 / 100, TestIsland.drag("hotel1", 32, 40).getConstructionCash());
		GameState.releaseDraggedObjects();

		// With one built, obstaclepark still costs 8000, so attractions keep their price.
		TestIsland.buildReady("obstaclepark", 37, 44);
		assertEquals(8000, TestIsland.drag("obstaclepark", 37, 46).getConstructionCash());
		GameState.releaseDraggedObjects();

		// The first extra depot costs 35000 cash; with the seed depot and two more in place, the
		// next costs 200 gold and no cash.
		StaticUnit depot = TestIsland.drag("fueldepot", 50, 40);
		assertEquals(35000, depot.getConstructionCash());
		assertEquals(0, depot.getConstructionGold());
		assertTrue(depot.build());
		depot.speedUp(depot.getSpeedUpSeconds());
		TestIsland.buildReady("fueldepot", 50, 42);
		depot = TestIsland.drag("fueldepot", 48, 42);
		assertEquals(0, depot.getConstructionCash());
		assertEquals(200, depot.getConstructionGold());
	}

	@Test
	public void anUpgradeIsPaidTakesItsTimeAndRaisesTheTerminalsPassengerCap() {
		Terminal terminal = (Terminal) TestIsland.unit(18);
		// The seed terminal starts at level 0 with a cap of 100 passengers; the upgrade costs
		// 15000 cash and takes over 44 minutes.
		assertEquals(100, Terminal.getMaxPassengers());
		long spent = cashSpent();

		assertTrue(terminal.startUpgrade());
		assertEquals(spent + 15000, cashSpent());
		assertEquals(4, terminal.getState());
		assertFalse(terminal.mayUpgrade());
		assertTrue(terminal.getUpgradeTimeLeftSeconds() > 44 * 60);
		assertEquals("images/icon_upgrade.png", terminal.getIcon().getImagePath());
		// The level stays 0 while the upgrade timer runs, until speedUp ends it.
		terminal.update(false);
		assertEquals(0, terminal.getCurrentUpgradeLevel());

		terminal.speedUp(terminal.getSpeedUpSeconds());
		assertEquals(3, terminal.getState());
		assertEquals(1, terminal.getCurrentUpgradeLevel());
		assertEquals("1", stored(terminal, "currentLevel"));
		// Level 1 is stored as currentLevel 1, swaps the sprite to terminal_lvl1 and doubles the
		// cap to 200.
		assertEquals("images/objects/terminal_lvl1.png", ((Image) terminal.getSprite()).getAssetPath());
		assertEquals(200, Terminal.getMaxPassengers());

		// addPassengers returns the amount actually added: from the seed's 50, only 150 of 1000
		// fit under 200, then none.
		assertEquals(50, GameState.getPassengers());
		assertEquals(150, GameState.addPassengers(1000));
		assertEquals(0, GameState.addPassengers(10));
	}

	@Test
	public void fuelIsCappedByTheDepotsAndSilosAndADepotMakesFuel() {
		// With only the seed depot, the cap is its STORAGE; addFuel returns what it took, 100 of
		// 500, and then refuses 1 more.
		assertEquals(FuelDepot.STORAGE, FuelDepot.getMaxFuel());
		assertEquals(100, GameState.addFuel(500));
		assertEquals(0, GameState.addFuel(1));

		// A ready silo adds its own storage to the cap, which leaves room for the depot's profit
		// below.
		FuelSilo silo = (FuelSilo) TestIsland.buildReady("fuelsilo", 50, 40);
		assertEquals(FuelDepot.STORAGE + silo.getStorage(), FuelDepot.getMaxFuel());

		FuelDepot depot = (FuelDepot) TestIsland.unit(3);
		depot.update(false);
		// An expired timer makes the next update add the depot's fuel with no tap and start a
		// fresh timer.
		depot.setProfitTimer(Alert.setRelativeExpirationSeconds(0));
		depot.update(false);
		assertEquals(200 + depot.getCurrentProfit(), GameState.getAmountFuel());
		assertFalse(depot.getProfitTimer().isExpired());
	}

	@Test
	public void profitIsCollectedByATapOnceItsTimeHasComeUpToTheTerminalsCap() {
		Accomodation resort = (Accomodation) TestIsland.unit(4);
		// With the seed timer still running nothing is collectable; forcing it to expire shows the
		// cash icon.
		resort.update(false);
		assertFalse(resort.isProfitCollectable());
		resort.setProfitTimer(Alert.setRelativeExpirationSeconds(0));
		resort.update(false);
		assertEquals("images/icon_cash.png", resort.getIcon().getImagePath());
		long cash = GameState.getAmountCash();
		// The tap collects 300 cash and clears the icon; a second collectProfit then finds
		// nothing.
		assertTrue(resort.click());
		assertEquals(cash + 300, GameState.getAmountCash());
		assertEquals("images/icon_transparent.png", resort.getIcon().getImagePath());
		assertFalse(resort.collectProfit());

		Attraction park = (Attraction) TestIsland.unit(2);
		park.setProfitTimer(Alert.setRelativeExpirationSeconds(0));
		park.update(false);
		assertEquals("images/icon_tourist.png", park.getIcon().getImagePath());
		assertTrue(park.click());
		// The park pays tourist points instead, reaching 60; only 40 more fit, so the cap is 100,
		// and at the cap even an expired timer offers nothing.
		assertEquals(60, GameState.getTouristPoints());

		assertEquals(40, GameState.addTouristPoints(1000));
		park.setProfitTimer(Alert.setRelativeExpirationSeconds(0));
		assertFalse(park.isProfitCollectable());
	}

	@Test
	public void aDemolitionTakesItsTimeThenFreesTheTilesAndTheDatabase() {
		// The terminal may not be demolished; the park may.
		assertFalse(TestIsland.unit(18).mayDemolish());
		StaticUnit park = TestIsland.unit(2);
		assertTrue(park.mayDemolish());

		park.startDemolish();
		assertEquals(5, park.getState());
		assertTrue(park.getDemolishTimeLeftSeconds() > 0);
		// While the demolition timer runs, the park keeps its tiles; ending the timer frees
		// (33,40) to (35,42), drops the unit and deletes row 2.
		park.update(false);
		assertSame(park, tile(33, 40).getObject());

		park.speedUp(park.getSpeedUpSeconds());
		assertNull(tile(33, 40).getObject());
		assertNull(tile(35, 42).getObject());
		assertFalse(GameState.getUnits().contains(park));
		assertFalse(GameActivity.dcm.objectWithIdExists(2));
	}

	@Test
	public void aRelocatedBuildingGoesBackOnCancelOrMovesWithoutPaying() {
		StaticUnit resort = TestIsland.unit(4);
		// relocate puts the resort into dragging: state 1, mode DRAGGING and the old tile (37,40)
		// freed; releasing it returns it to state 3 on the same tile.
		assertTrue(resort.relocate());
		assertEquals(1, resort.getState());
		assertEquals(IsometricGame.Mode.DRAGGING, IsometricGame.getMode());
		assertNull(tile(37, 40).getObject());

		GameState.releaseDraggedObjects();
		assertEquals(3, resort.getState());
		assertSame(resort, tile(37, 40).getObject());

		// Moving and building elsewhere charges nothing, clears the old tile and stores gridX 33.
		resort.relocate();
		resort.snapToTile(tile(33, 44));
		long spent = cashSpent();
		assertTrue(resort.build());
		assertEquals(spent, cashSpent());
		assertEquals(3, resort.getState());
		assertSame(resort, tile(34, 45).getObject());
		assertNull(tile(37, 40).getObject());
		assertEquals("33", stored(resort, "gridX"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void flamesLineTheEastAndSouthEdgesOfANonSquareFootprint() throws Exception {
		// hotel_resort_1 is 3 by 2 blocks at (33,44), covering x 33 to 35 and y 44 to 45.
		GridObject hotel = (GridObject) TestIsland.buildReady("hotel_resort_1", 33, 44);
		assertEquals(3, hotel.getBlocksSizeX());
		assertEquals(2, hotel.getBlocksSizeY());
		hotel.setOnFire();
		assertTrue(hotel.isOnFire());

		// flames is private, so it is read by reflection and compared as "x,y" strings.
		Field field = GridObject.class.getDeclaredField("flames");
		field.setAccessible(true);
		ArrayList<Fire> flames = (ArrayList<Fire>) field.get(hotel);
		ArrayList<String> places = new ArrayList<String>();
		for (Fire flame : flames) places.add(flame.getX() + "," + flame.getY());

		// Expected: east flames at x 36 for each of the 2 rows and south flames at y 46 for each
		// of the 3 columns, five in all.
		ArrayList<Fire> expected = new ArrayList<Fire>();
		expected.add(new Fire(tile(36, 44), Fire.Side.EAST));
		expected.add(new Fire(tile(36, 45), Fire.Side.EAST));
		for (int x = 33; x <= 35; x++) expected.add(new Fire(tile(x, 46), Fire.Side.SOUTH));
		assertEquals(expected.size(), flames.size());
		for (Fire flame : expected) assertTrue(places.contains(flame.getX() + "," + flame.getY()));

		hotel.extinguishFire();
		assertFalse(hotel.isOnFire());
	}
}
