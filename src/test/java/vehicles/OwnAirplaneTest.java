/*
 * Checks the player's plane on the island that TestIsland.load builds, using a runway that setUp
 * builds ready at cell 50,42. Before each test, setUp loads a fresh island, takes the hangar (unit
 * id 1) and its plane, and the test then drives the plane by hand. checkState moves the plane to
 * its next state, speedUp skips the waits, and endMove ends a move on screen. Results are read
 * from GameState totals, from the plane held by the runway and by the hangar, and from row 1 of
 * the planes table. tearDown closes and clears all windows, so the hangar window one test opens
 * does not carry into the next.
 */
package vehicles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import engine.GameActivity;

import game.GameState;

import java.util.HashMap;

import managers.DataManager;
import managers.WindowManager;

import objects.DestinationForPassengers;
import objects.Hangar;
import objects.Runway;
import objects.TestIsland;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's planes on the seed island (hangar 1 with plane 1 on its way to rome) with a
 * runway: a flight and its profit, what a flight takes, repairs, selling and the hangar.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnAirplaneTest {
	private Hangar hangar;
	private Runway runway;
	private OwnAirplane plane;

	@Before
	public void setUp() {
		TestIsland.load();
		hangar = (Hangar) TestIsland.unit(1);
		// The runway is built and finished at once so it is free for landing and takeoff; if it
		// cannot stand at 50,42, buildReady throws and every test fails in setUp.
		runway = (Runway) TestIsland.buildReady("runway1", 50, 42);
		plane = hangar.getAirplane();
	}

	@After
	public void tearDown() {
		WindowManager.closeAll();
		WindowManager.clear();
	}

	/** The move on screen is over */
	private static void endMove(Airplane airplane) {
		// No animation runs in tests, so the modifier is dropped by hand before checkState;
		// callers then expect the plane to be on the runway after a landing or in the air after a
		// takeoff.
		airplane.setMoveModifier(null);
		airplane.checkState();
	}

	@Test
	public void theSeedPlaneLandsAndItsLandingBringsTheProfitHome() {
		DestinationForPassengers rome = new DestinationForPassengers("rome");
		assertSame(hangar, plane.getHangar());
		assertSame(plane, hangar.getAirplane());
		assertEquals("rome", plane.getDestination().getKey());
		// At load the plane is already flying to rome, so the first check is expected to leave it
		// in the air.
		plane.checkState();
		assertTrue(plane.isInAir());

		// speedUp skips the rest of the flight; the next check is expected to start the landing
		// and claim the only free runway.
		plane.speedUp();
		plane.checkState();
		assertTrue(plane.isLanding());
		assertSame(plane, runway.getAirplane());
		endMove(plane);
		assertTrue(plane.isOnRunway());

		long cash = GameState.getAmountCash();
		long xp = GameState.getAmountXP();
		// A click on a landed plane collects the flight, sends the plane back to its hangar, frees
		// the runway and clears the destination in the stored row.
		assertTrue(plane.click());
		assertEquals(cash + rome.getProfitCash(), GameState.getAmountCash());
		assertEquals(xp + rome.getProfitXP(), GameState.getAmountXP());
		assertEquals(1, rome.getAmountCompleted());
		assertTrue(plane.isInHangar());
		assertNull(runway.getAirplane());
		assertEquals("", DataManager.planes.getRecordById("1").getValue("destination"));
	}

	@Test
	public void aFlightTakesFuelPassengersABigEnoughPlaneAndAFreeRunway() {
		DestinationForPassengers rome = new DestinationForPassengers("rome");
		plane.putInHangar();
		GameState.addPassengers(100, true);
		GameState.substractFuel(GameState.getAmountFuel());

		// Each missing need is tried on its own, first no fuel with 100 passengers, then 50 fuel
		// with no passengers; after each refusal the plane must still be in the hangar.
		assertFalse(plane.setDestination(new DestinationForPassengers("buenosaires")));
		assertFalse(plane.setDestination(rome));
		GameState.addFuel(50, true);
		GameState.substractPassengers(GameState.getPassengers());
		assertFalse(plane.setDestination(rome));
		assertTrue(plane.isInHangar());

		GameState.addPassengers(100, true);
		assertTrue(plane.setDestination(rome));
		// Fuel left is 50 minus rome's fuel cost for this plane; passengers left are 100 minus the
		// passengers rome takes.
		assertEquals(50 - rome.getFuelCost(plane), GameState.getAmountFuel());
		assertEquals(100 - rome.getPassengers(), GameState.getPassengers());
		assertTrue(plane.isOnRunway());
		assertEquals("rome", DataManager.planes.getRecordById("1").getValue("destination"));

		// A second plane with no id and an empty row; the test expects its flight to be refused
		// while the first plane holds the runway.
		OwnAirplane second = new OwnAirplane(null, "plane1", new HashMap<String, String>());
		GameState.addAirplane(second);
		assertFalse(second.setDestination(rome));
		assertTrue(second.isInHangar());

		// boarded planes take off when clicked; in the air they free the runway
		assertTrue(plane.click());
		endMove(plane);
		assertTrue(plane.isInAir());
		// Once the first plane is airborne, Runway.getFree(1) is expected to return this runway
		// again.
		assertSame(runway, Runway.getFree(1));
	}

	@Test
	public void aWornPlaneIsRepairedAndItsHangarMayGoOnceItIsSold() {
		// A copy of plane 1's row with no destination, as after a landing, and 240 flight minutes
		// since its last repair; the loaded plane is removed so this worn plane with id 1 is the
		// only one.
		HashMap<String, String> row = new HashMap<String, String>(DataManager.planes.getRecordById("1").getData());
		row.put("destination", "");
		row.put("flightMinutesSinceLastRepair", "240");
		GameState.removeAllAirplanes();
		OwnAirplane worn = new OwnAirplane(1, "plane1", row);
		GameState.addAirplane(worn);

		// Clicking the hangar is expected to open the hangar window, which tearDown closes.
		assertTrue(hangar.click());
		assertTrue(gui.Hangar.isOpen());

		assertTrue(worn.isBroken());
		assertEquals(500, worn.getRepairCostCash());
		worn.startRepairing();
		assertFalse(worn.isBroken());
		// 600 seconds: 20 blocks of 30 seconds at 0.21 gold
		assertEquals(5, worn.getSpeedupCostGold());
		worn.speedUp();
		assertEquals(0, worn.getRepairTimeSecondsLeft());
		assertFalse(worn.isBroken());
		// After the speed-up the stored row records the repair: the minutes are reset to 0 and the
		// repair counter is 1.
		assertEquals("0", DataManager.planes.getRecordById("1").getValue("flightMinutesSinceLastRepair"));
		assertEquals("1", DataManager.planes.getRecordById("1").getValue("repairCounter"));

		// selling, as the hangar window does it, gives half the price
		assertEquals(2500, worn.getSellPriceCash());
		assertFalse(hangar.mayDemolish());
		// The plane is removed from GameState's planes, from the hangar and from the stored data;
		// the hangar may be demolished only once it holds no plane.
		GameState.removeAirplane(worn);
		hangar.removeAirplane();
		((DataManager) GameActivity.dcm).removeAirplane(worn);
		assertNull(hangar.getAirplane());
		assertTrue(hangar.mayDemolish());
	}
}
