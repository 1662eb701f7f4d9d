package gui;

import static game.Launcher.click;
import static game.Launcher.set;
import static game.Launcher.tap;
import static game.Launcher.text;
import static game.Launcher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.facebook.Session;
import com.soldarix.ciabasis.R;

import data.Database;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.Launcher;

import gui.component.TwoWayGridView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import managers.DataManager;
import managers.WindowManager;

import objects.DestinationForCargo;
import objects.DestinationForPassengers;
import objects.GuestFlight;
import objects.Icon;
import objects.StaticUnit;
import objects.TrafficTower;
import objects.TestIsland;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import vehicles.FriendAirplane;
import vehicles.GuestAirplane;
import vehicles.OwnAirplane;

/**
 * Hangars and planes and guest flights as a player runs them: taps on the island,
 * clicks in the windows. The start and the island serve LandAndCurrencyJobsTest too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlaneJobsTest {

	@After
	public void stop() {
		Launcher.stop();
	}

	/**
	 * The start of a saved game with a runway beside the hangar, the tutorial done and the quest
	 * rewards on the way all reached; the notices that pop up (daily reward, sale) are closed with
	 * the back key.
	 */
	static Game start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		GameState.init();
		HashMap<String, String> runway = new HashMap<String, String>();
		runway.put("key", "runway1");
		runway.put("state", "3");
		runway.put("gridX", "50");
		runway.put("gridY", "42");
		GameActivity.dcm.saveObject("20", runway);
		GameActivity.dcm.setGameStateProperty("tutorialIsFinished", 1);
		rewardsReached();
		TrafficTower.clearGuestFlightList();

		Game game = Launcher.start();
		for (int quiet = 0; quiet < 15; quiet++) {
			Launcher.idle(100);
			if (WindowManager.isAnyWindowVisible()) {
				game.onBackPressed();
				quiet = 0;
			}
		}
		return game;
	}

	/**
	 * The quest rewards that these tests count are all reached, so none pops up on the way
	 */
	static void rewardsReached() {
		for (String reward : new String[] { "SPEEDUP", "FLIGHTS", "AIRPLANES", "GUESTFLIGHTS", "TUTORIAL_RECEIVE_FLIGHT", "MINUTES_PLAYED",
				"RUNWAYS_BUILT", "TUTORIAL_BUILD_RUNWAY", "EXPANSIONS", "EXCHANGE_FUEL", "EXCHANGE_PASSENGERS", "EXCHANGE_TOURISTPOINTS", "EXCHANGE_CARGO" })
			GameActivity.dcm.setGameStateProperty("reward_" + reward, 1000000);
	}

	/**
	 * The seed island (TestIsland) with the quest rewards reached
	 */
	static Game island() {
		Game game = TestIsland.load();
		rewardsReached();
		return game;
	}

	@Test
	public void aPlaneIsBroughtHomeSoldBoughtAndSentToRome() throws Exception {
		Game game = start();
		// rome has seen four flights
		GameActivity.dcm.setGameStateProperty("rome_completed", 4);
		objects.Hangar hangar = (objects.Hangar) TestIsland.unit(1);
		OwnAirplane plane = hangar.getAirplane();
		assertTrue(plane.isInAir());

		// the plane on its way back from rome: finish its flight for gold
		tap(game, hangar);
		assertTrue(Hangar.isOpen());
		long gold = GameState.getAmountGold();
		int goldCost = plane.getSpeedupCostGold();
		click(Hangar.class, R.id.button_action);
		click(Dialog.class, R.id.dialog_ok);
		assertEquals(gold - goldCost, GameState.getAmountGold());
		assertFalse(Hangar.isOpen());
		for (int i = 0; i < 30 && !plane.isLanding(); i++) Launcher.idle(100);
		assertTrue(plane.isLanding());
		plane.setMoveModifier(null); // the landing on screen is over
		for (int i = 0; i < 30 && !plane.isOnRunway(); i++) Launcher.idle(100);

		// its landing brings rome's profit home and the fifth flight the bronze medal (200 XP)
		long cash = GameState.getAmountCash();
		long xp = GameState.getAmountXP();
		tap(game, plane);
		DestinationForPassengers rome = new DestinationForPassengers("rome");
		assertTrue(plane.isInHangar());
		assertEquals(cash + rome.getProfitCash(), GameState.getAmountCash());
		assertTrue(rome.hasBronzeMedal());
		for (int i = 0; i < 30 && !MedalReward.isOpen(); i++) Launcher.idle(100);
		assertEquals(xp + rome.getProfitXP() + 200, GameState.getAmountXP());
		Launcher.idle(1600);
		click(MedalReward.class, R.id.close);
		assertFalse(MedalReward.isOpen());

		// sell it for half its price
		tap(game, hangar);
		click(Hangar.class, R.id.airplane_sell);
		cash = GameState.getAmountCash();
		click(Dialog.class, R.id.dialog_ok);
		assertEquals(cash + plane.getSellPriceCash(), GameState.getAmountCash());
		assertNull(hangar.getAirplane());

		// buy a new one
		click(Hangar.class, R.id.button_buy_plane);
		assertTrue(BuyAirplane.isOpen());
		assertTrue(((TwoWayGridView) view(BuyAirplane.class, R.id.airplanes_grid)).performItemClick(null, 0, 0));
		assertEquals("plane1", Airplane.getActiveKey());
		assertEquals(game.getString(R.string.plane1), text(Airplane.class, R.id.airplane_name));
		cash = GameState.getAmountCash();
		click(Airplane.class, R.id.button_ok);
		assertFalse(BuyAirplane.isOpen());
		OwnAirplane bought = hangar.getAirplane();
		assertNotNull(bought);
		assertTrue(bought.isInHangar());
		assertEquals(cash - 5000, GameState.getAmountCash());

		// and, once the hangar window shows it, send it to rome
		Launcher.idle(600);
		click(Hangar.class, R.id.airplane_fly);
		assertTrue(DestinationListForPassengers.isOpen());
		ListView list = (ListView) view(DestinationListForPassengers.class, R.id.grid);
		long fuel = GameState.getAmountFuel();
		long passengers = GameState.getPassengers();
		list.performItemClick(null, DestinationForPassengers.getListOfNames().indexOf("rome"), 0);
		assertFalse(DestinationListForPassengers.isOpen());
		assertTrue(bought.isOnRunway());
		assertEquals(rome.getKey(), bought.getDestination().getKey());
		assertEquals(fuel - rome.getFuelCost(bought), GameState.getAmountFuel());
		assertEquals(passengers - rome.getPassengers(), GameState.getPassengers());
	}

	@Test
	public void aGuestPlaneIsCalledInFromTheTowerAndReceived() throws Exception {
		Game game = start();
		// the tower's icon tells of the waiting guest flights
		TrafficTower tower = (TrafficTower) TestIsland.unit(19);
		Field field = StaticUnit.class.getDeclaredField("icon");
		field.setAccessible(true);
		Icon icon = (Icon) field.get(tower);
		for (int i = 0; i < 30 && !icon.getImagePath().startsWith("images/icon_airplane_"); i++) Launcher.idle(100);
		assertTrue(icon.getImagePath().startsWith("images/icon_airplane_"));
		GuestFlight flight = tower.getFlights().get(0);
		tap(game, icon);
		assertTrue(GuestFlightList.isOpen());

		// the first one lands
		((GridView) view(GuestFlightList.class, R.id.grid)).performItemClick(null, 0, 0);
		assertFalse(GuestFlightList.isOpen());
		assertFalse(tower.getFlights().contains(flight));
		GuestAirplane plane = (GuestAirplane) GameState.getAirplanes().get(GameState.getAirplanes().size() - 1);
		assertNotNull(plane.getRunway());
		plane.setMoveModifier(null); // the landing on screen is over
		for (int i = 0; i < 30 && !plane.isOnRunway(); i++) Launcher.idle(100);

		// received for fuel and tourist points, it gives XP and leaves
		long fuel = GameState.getAmountFuel();
		long touristPoints = GameState.getAmountTouristPoints();
		long xp = GameState.getAmountXP();
		tap(game, plane);
		assertEquals(fuel - flight.getFuelCost(), GameState.getAmountFuel());
		assertEquals(touristPoints - flight.getTouristPointsCost(), GameState.getAmountTouristPoints());
		assertEquals(xp + flight.getProfitXP(), GameState.getAmountXP());
		tap(game, plane);
		assertFalse(plane.isOnRunway());
	}

	//----------------------------------------------------------------------------------------------
	// R U L E S   O N   T H E   S E E D   I S L A N D
	//----------------------------------------------------------------------------------------------

	/**
	 * The window refreshes that are due
	 */
	static void refresh() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Instead of the seed plane, a plane of that key parked in hangar 1, flown that long since its
	 * last repair
	 */
	static OwnAirplane parked(String key, int flightMinutes) {
		GameState.removeAllAirplanes();
		((objects.Hangar) TestIsland.unit(1)).removeAirplane();
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("hangarId", "1");
		row.put("flightMinutesSinceLastRepair", String.valueOf(flightMinutes));
		OwnAirplane plane = new OwnAirplane(1, key, row);
		plane.saveToDb();
		GameState.addAirplane(plane);
		return plane;
	}

	@Test
	public void aPlaneIsBoughtOnlyIntoAHangarOfItsTypeAndWithTheMoney() throws Exception {
		Game game = island();
		objects.Hangar hangar = (objects.Hangar) TestIsland.unit(1);
		parked("plane1", 0);
		// a hangar with a plane offers no other
		hangar.click();
		assertEquals(View.GONE, view(Hangar.class, R.id.button_buy_plane).getVisibility());
		Hangar.close();
		GameState.removeAllAirplanes();
		hangar.removeAirplane();

		// from the shop's plane tab there is no hangar to put it in
		Airplane.open("plane1");
		click(Airplane.class, R.id.button_ok);
		assertEquals(game.getString(R.string.buy_this_hangar, "1"), text(ErrorMessage.class, R.id.errormessage));
		ErrorMessage.close();
		Airplane.close();

		hangar.click();
		click(Hangar.class, R.id.button_buy_plane);
		Airplane.open("plane3");
		click(Airplane.class, R.id.button_ok);
		assertEquals(game.getString(R.string.airplane_needs_bigger_hanger, "2"), text(ErrorMessage.class, R.id.errormessage));
		ErrorMessage.close();
		Airplane.close();

		// 4000 cash short
		GameState.substractCash(GameState.getAmountCash() - 1000);
		Airplane.open("plane1");
		click(Airplane.class, R.id.button_ok);
		assertTrue(Exchange.isOpen());
		assertEquals("4000", text(Exchange.class, R.id.exchange_output_value));
		assertNull(hangar.getAirplane());
		assertEquals(1000, GameState.getAmountCash());
	}

	@Test
	public void aBrokenPlaneIsRepairedForCashAndItsHangarStays() throws Exception {
		Game game = island();
		objects.Hangar hangar = (objects.Hangar) TestIsland.unit(1);
		OwnAirplane plane = parked("plane1", 240);
		GameState.substractCash(GameState.getAmountCash() - 100);
		hangar.click();
		assertEquals(game.getString(R.string.repair_now), text(Hangar.class, R.id.button_action));

		// 400 cash short, then repaired for 500
		click(Hangar.class, R.id.button_action);
		assertEquals("400", text(Exchange.class, R.id.exchange_output_value));
		Exchange.close();
		GameState.addCash(900, false);
		click(Hangar.class, R.id.button_action);
		assertEquals(500, GameState.getAmountCash());
		assertTrue(plane.getRepairTimeSecondsLeft() > 0);

		// finishing the repair costs 5 gold: 3 short
		refresh();
		assertEquals(game.getString(R.string.finish_repairing), text(Hangar.class, R.id.button_action));
		click(Hangar.class, R.id.button_action);
		GameState.substractGold(GameState.getAmountGold() - 2);
		click(Dialog.class, R.id.dialog_ok);
		assertEquals("3", text(Exchange.class, R.id.exchange_output_value));
		assertTrue(plane.getRepairTimeSecondsLeft() > 0);
		WindowManager.closeAll();

		// a hangar that holds a plane is not demolished
		hangar.click();
		click(Hangar.class, R.id.button_destroy);
		assertEquals(game.getString(R.string.cant_destroy_hangar), text(ErrorMessage.class, R.id.errormessage));
		assertEquals(3, hangar.getState());
	}

	@Test
	public void aPassengerFlightNeedsAnUnlockedDestinationFuelAndPassengers() throws Exception {
		Game game = island();
		parked("plane1", 0);
		GameState.substractFuel(GameState.getAmountFuel());
		TestIsland.unit(1).click();
		click(Hangar.class, R.id.airplane_fly);
		ListView list = (ListView) view(DestinationListForPassengers.class, R.id.grid);
		ArrayList<String> names = DestinationForPassengers.getListOfNames();

		list.performItemClick(null, names.indexOf("london"), 0);
		assertEquals(game.getString(R.string.will_be_unlocked_at, 2), text(ErrorMessage.class, R.id.errormessage));
		ErrorMessage.close();

		list.performItemClick(null, names.indexOf("rome"), 0);
		assertEquals(game.getString(R.string.you_need_more_fuel), text(Exchange.class, R.id.exchange_title));
		assertEquals("2", text(Exchange.class, R.id.exchange_output_value));
		Exchange.close();

		// 5 of rome's 10 passengers are missing: 21 cash each
		GameState.addFuel(10, true);
		GameState.substractPassengers(GameState.getPassengers() - 5);
		list.performItemClick(null, names.indexOf("rome"), 0);
		assertEquals("5", text(Exchange.class, R.id.exchange_output_value));
		assertEquals("105", text(Exchange.class, R.id.exchange_ok));
		long cash = GameState.getAmountCash();
		click(Exchange.class, R.id.exchange_ok);
		assertEquals(cash - 105, GameState.getAmountCash());
		assertEquals(10, GameState.getPassengers());
		assertTrue(DestinationListForPassengers.isOpen());
	}

	@Test
	public void aCargoDestinationIsUnlockedForGoldAndAFlightNeedsCargo() throws Exception {
		Game game = island();
		set(DestinationForCargo.class, "list", null);
		OwnAirplane plane = parked("plane_cargo1", 0);
		TestIsland.unit(1).click();
		click(Hangar.class, R.id.airplane_fly);
		assertTrue(DestinationListForCargo.isOpen());
		ListView grid = (ListView) view(DestinationListForCargo.class, R.id.grid);

		// the second costs 20 gold to unlock: 10 short, then paid
		GameState.substractGold(GameState.getAmountGold() - 10);
		grid.performItemClick(null, 1, 1);
		click(Dialog.class, R.id.dialog_ok);
		assertEquals("10", text(Exchange.class, R.id.exchange_output_value));
		Exchange.close();
		GameState.addGold(100, false);
		click(Dialog.class, R.id.dialog_ok);
		assertFalse(Dialog.isOpen());
		assertEquals(90, GameState.getAmountGold());
		assertTrue(DestinationForCargo.get("CARGO_DESTINATION_2").isUnlocked());

		// the first needs 30 cargo
		grid.performItemClick(null, 0, 0);
		assertEquals(game.getString(R.string.you_need_more_cargo), text(Exchange.class, R.id.exchange_title));
		assertEquals("30", text(Exchange.class, R.id.exchange_output_value));
		Exchange.close();

		// with the cargo and a runway of type 2 it flies there
		GameState.addCargo(30, true);
		TestIsland.buildReady("runway2", 48, 42);
		grid.performItemClick(null, 0, 0);
		assertTrue(plane.isOnRunway());
		assertEquals(0, GameState.getAmountCargo());
		assertEquals("CARGO_DESTINATION_1", DataManager.planes.getRecordById("1").getValue("destination"));
	}

	@Test
	public void aGuestFlightWaitsInTheListForAFreeRunway() throws Exception {
		Game game = island();
		TrafficTower.clearGuestFlightList();
		TestIsland.buildReady("runway1", 50, 42);
		TrafficTower.check();
		GuestFlight flight = TrafficTower.get().getFlights().get(0);
		// another plane takes the runway
		GuestAirplane other = new GuestAirplane(new GuestFlight());
		GameState.addAirplane(other);
		assertTrue(other.startLanding());

		GuestFlightList.open();
		((GridView) view(GuestFlightList.class, R.id.grid)).performItemClick(null, 0, 0);
		assertEquals(game.getString(R.string.no_runway_of_type_n_or_higher_available, flight.getMinimumRunwayLevel()), text(ErrorMessage.class, R.id.errormessage));
		assertTrue(GuestFlightList.isOpen());
		assertSame(flight, TrafficTower.get().getFlights().get(0));
	}

	@Test
	public void aTapLandsTheFlightOfItsRowWhileTheTowersListChanges() throws Exception {
		island();
		TrafficTower.clearGuestFlightList();
		TestIsland.buildReady("runway1", 50, 42);
		TrafficTower.check();
		TrafficTower.check();
		GuestFlight second = TrafficTower.get().getFlights().get(1);
		GuestFlightList.open();
		// the first flight leaves the tower's list while the window still shows it
		TrafficTower.removeFromGuestFlightList(TrafficTower.get().getFlights().get(0));
		((GridView) view(GuestFlightList.class, R.id.grid)).performItemClick(null, 1, 1);
		assertFalse(GuestFlightList.isOpen());
		assertFalse(TrafficTower.get().getFlights().contains(second));
	}

	@Test
	public void aFriendsPlaneComesFirstIsReceivedAndFliesOnToAFriend() throws Exception {
		Game game = island();
		TrafficTower.clearGuestFlightList();
		TestIsland.buildReady("runway1", 50, 42);
		Session.open(game, new ArrayList<String>(), null);
		try {
			// a friend's plane, pushed as a gift
			Bundle gift = new Bundle();
			gift.putString("fbid", "100002");
			gift.putString("name", "Anna");
			gift.putString("gift", "plane");
			GameActivity.dcm.storeGift(gift);
			TrafficTower.check();
			assertEquals("Anna", TrafficTower.get().getFlights().get(0).getName());

			GuestFlightList.open();
			((GridView) view(GuestFlightList.class, R.id.grid)).performItemClick(null, 0, 0);
			FriendAirplane plane = (FriendAirplane) GameState.getAirplanes().get(GameState.getAirplanes().size() - 1);
			plane.setMoveModifier(null); // the landing on screen is over
			plane.checkState();
			assertTrue(plane.isOnRunway());

			// received for 1 fuel and 2 tourist points; the gift is gone
			long fuel = GameState.getAmountFuel();
			long touristPoints = GameState.getAmountTouristPoints();
			assertTrue(plane.click());
			assertEquals(fuel - 1, GameState.getAmountFuel());
			assertEquals(touristPoints - 2, GameState.getAmountTouristPoints());
			assertEquals(0, GameActivity.dcm.countGifts());

			// it takes off to a friend of the player's choice
			assertTrue(plane.click());
			assertFalse(plane.isOnRunway());
			assertTrue(PlaneToFriend.isOpen());
		} finally {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
	}
}
