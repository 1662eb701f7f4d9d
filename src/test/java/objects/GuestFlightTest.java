package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import definitions.RewardDefinition;

import game.GameState;

import managers.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import vehicles.GuestAirplane;

/**
 * Guest flights on the seed island with a free runway and no plane of its own: saved and read
 * back, and a guest plane that lands and is received.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestFlightTest {

	@Before
	public void setUp() {
		TestIsland.load();
		GameState.removeAllAirplanes();
		TestIsland.buildReady("runway1", 50, 42);
	}

	@After
	public void tearDown() {
		WindowManager.closeAll();
		WindowManager.clear();
	}

	@Test
	public void aGuestFlightIsSavedAndReadBack() {
		GuestFlight flight = new GuestFlight();
		assertTrue(flight.isValid());

		String saved = flight.toString();
		GuestFlight back = GuestFlight.fromString(saved);
		assertTrue(back.isValid());
		assertEquals(flight.getDestination().getKey(), back.getDestination().getKey());
		assertEquals(flight.getAirplaneKey(), back.getAirplaneKey());
		assertEquals(flight.getMinimumRunwayLevel(), back.getMinimumRunwayLevel());
		assertEquals(saved, back.toString());
		// a string without the expiration reads back as nothing
		assertNull(GuestFlight.fromString(saved.substring(0, saved.lastIndexOf(';'))));
	}

	/**
	 * The list shows the plane's preview, decoded for real at a reduced size
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aGuestFlightHasItsPlanesPreview() {
		assertNotNull(new GuestFlight().getBitmap());
	}

	@Test
	public void aTowerBeingUpgradedTakesATapOnItsIconLikeAnyBuilding() {
		TrafficTower tower = (TrafficTower) TestIsland.unit(19);
		assertTrue(tower.startUpgrade());
		Icon icon = tower.getIcon();
		assertTrue(tower.checkClick(icon.getX() + icon.getWidth() / 2, icon.getY() + icon.getHeight() / 2));
		assertTrue(gui.Building.isOpen());
	}

	@Test
	public void aLandedGuestPlaneIsReceivedForFuelAndTouristPointsAndLeaves() {
		GuestFlight flight = new GuestFlight();
		GuestAirplane plane = new GuestAirplane(flight);
		GameState.addAirplane(plane);
		assertTrue(plane.startLanding());
		plane.setMoveModifier(null);
		plane.checkState();
		assertTrue(plane.isOnRunway());

		// without fuel nothing is paid nor received
		GameState.substractFuel(GameState.getAmountFuel());
		GameState.addTouristPoints(100, true);
		long xp = GameState.getAmountXP();
		assertTrue(plane.click());
		assertEquals(xp, GameState.getAmountXP());

		// the counters a received flight raises are past their last level, so only its XP counts
		RewardDefinition.setCurrentValue("GUESTFLIGHTS", 1000000);
		RewardDefinition.setCurrentValue("TUTORIAL_RECEIVE_FLIGHT", 1000000);
		xp = GameState.getAmountXP();
		GameState.addFuel(100, true);
		long touristPoints = GameState.getAmountTouristPoints();
		assertTrue(plane.click());
		assertEquals(100 - flight.getFuelCost(), GameState.getAmountFuel());
		assertEquals(touristPoints - flight.getTouristPointsCost(), GameState.getAmountTouristPoints());
		assertEquals(xp + flight.getProfitXP(), GameState.getAmountXP());

		assertTrue(plane.click());
		plane.setMoveModifier(null);
		plane.checkState();
		assertFalse(GameState.getAirplanes().contains(plane));
	}
}
