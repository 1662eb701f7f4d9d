/*
 * Checks ApiManager against a local GameServer at API_URL, with a fresh DataManager installed as
 * GameActivity.dcm so whatever ApiManager stores goes into this test's database. The server gets
 * six price points, one of them a sale pack, and player 200 with a push device. setUp ends any
 * private sale and forces the next call to the server, so each test's first query fetches that
 * server's flags and lists. Some answers are then checked from the stored values alone, after the
 * sale end is rewritten or the server is stopped.
 */
package managers;

import static game.Launcher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import data.Database;

import engine.GameActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import objects.PricePoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

/**
 * The backend client against the game-server stand-in at API_URL: sale flags and their time left,
 * the price point lists, and gifts and messages that reach the friend by push.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
	private Application app;
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		// ApiManager reads and writes its flags through GameActivity.dcm, so it must point at this
		// test's manager.
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);

		Properties settings = new Properties();
		// Arguments are dollar price, cash, gold and diamonds; the sale pack gives 20 diamonds for
		// the same 0.99 as diamonds_10.
		pricePoint(settings, "diamonds_10", "0.99", 0, 0, 10);
		pricePoint(settings, "diamonds_10_sale", "0.99", 0, 0, 20);
		pricePoint(settings, "diamonds_60", "4.99", 0, 0, 60);
		pricePoint(settings, "cash_5000", "1.99", 5000, 0, 0);
		pricePoint(settings, "gold_200", "2.99", 0, 200, 0);
		pricePoint(settings, "gold_50", "0.99", 0, 50, 0);
		settings.setProperty("player.200.level", "7");
		// The push for player 200 goes to this device id, as the gift test expects.
		settings.setProperty("player.200.regId", "device-200");
		server = new GameServer(app, GameActivity.string(app, "API_URL"), settings);
		server.start();

		// A private sale of zero seconds leaves none active, so the sale checks see only server
		// sales.
		ApiManager.activatePrivateSale(0);
		ApiManager.forceNextApiCallToServer();
	}

	@After
	public void tearDown() {
		// The price point test stops the server and sets it to null itself.
		if (server != null) server.stop();
	}

	/**
	 * Writes the five keys of one pack under pp.<name>., for example pricePoint(s, "gold_50",
	 * "0.99", 0, 50, 0) sets pp.gold_50.gold_value to 50.
	 */
	private static void pricePoint(Properties settings, String name, String dollar, int cash, int gold, int diamonds) {
		settings.setProperty("pp." + name + ".name", name);
		settings.setProperty("pp." + name + ".dollar", dollar);
		settings.setProperty("pp." + name + ".cash_value", String.valueOf(cash));
		settings.setProperty("pp." + name + ".gold_value", String.valueOf(gold));
		settings.setProperty("pp." + name + ".diamonds_value", String.valueOf(diamonds));
	}

	private static ArrayList<String> names(ArrayList<PricePoint> pricepoints) {
		ArrayList<String> names = new ArrayList<String>();
		for (PricePoint pp : pricepoints) names.add(pp.name);
		return names;
	}

	private static ArrayList<String> sorted(ArrayList<String> list) {
		// Sorts in place and returns the same list, for lists whose order is not asserted.
		Collections.sort(list);
		return list;
	}

	@Test
	public void aServerSaleRunsUntilItsStoredEnd() {
		assertFalse(ApiManager.saleAvailable());
		assertEquals(0, ApiManager.saleSecondsLeft());

		server.startSale("gold", 3600);
		server.startSale("item.hotel", 600);
		// Without forcing, ApiManager might answer from the flags it already stored, before the
		// sales started.
		ApiManager.forceNextApiCallToServer();
		assertTrue(ApiManager.isGoldSale());
		assertFalse(ApiManager.isCashSale());
		assertTrue(ApiManager.saleAvailable());
		long left = ApiManager.saleSecondsLeft();
		// The lower bound leaves ten seconds for the time between startSale and this check.
		assertTrue("seconds left " + left, left > 3590 && left <= 3600);
		// The sale named item.hotel is reported by its item name alone.
		assertEquals(Arrays.asList("hotel"), ApiManager.getItemsOnSale());
		assertTrue(ApiManager.isItemOnSale("hotel"));
		assertFalse(ApiManager.isItemOnSale("cinema"));

		// Answered from the stored end, without asking the server again
		GameActivity.dcm.setApiProperty("sale.gold", String.valueOf(System.currentTimeMillis() - 1));
		// An end one millisecond in the past ends the sale.
		assertFalse(ApiManager.isGoldSale());
		assertFalse(ApiManager.saleAvailable());
	}

	@Test
	public void aPrivateSaleComesFirstInTheTimeLeft() {
		server.startSale("cash", 3600);
		ApiManager.activatePrivateSale(120);
		assertTrue(ApiManager.isPrivateSale());
		assertTrue(ApiManager.isCashSale());
		long left = ApiManager.saleSecondsLeft();
		// The private sale's 120 seconds are reported, not the server's 3600.
		assertTrue("seconds left " + left, left > 110 && left <= 120);
		// The private sale covers cash but not diamonds.
		assertFalse(ApiManager.isDiamondsSale());
	}

	@Test
	public void pricePointListsComeFromTheServerAndStay() {
		assertEquals(Arrays.asList("gold_200", "gold_50"), sorted(names(ApiManager.getGoldRewardPricePoints())));
		assertEquals(Arrays.asList("cash_5000", "diamonds_10", "diamonds_10_sale", "diamonds_60"), sorted(names(ApiManager.getPricePoints())));
		// Without a diamonds sale the sale pack is left out, and the order here is as returned.
		assertEquals(Arrays.asList("diamonds_10", "diamonds_60"), names(ApiManager.getPricePointsDiamonds()));
		// diamonds_10 at 0.99 is cheaper than diamonds_60 at 4.99; likewise gold_50 beats gold_200
		// below.
		assertEquals("diamonds_10", ApiManager.getCheapestDiamondsPricePoint().name);
		assertEquals("gold_50", ApiManager.getCheapestGoldPricePoint().name);

		// The shop shows the sale packs during a diamonds sale, also when the server is gone
		server.startSale("diamonds", 600);
		ApiManager.forceNextApiCallToServer();
		assertTrue(ApiManager.isDiamondsSale());
		server.stop();
		// Set to null so tearDown does not stop it again; the forced call below then finds no
		// server.
		server = null;
		ApiManager.forceNextApiCallToServer();
		assertEquals(Arrays.asList("diamonds_10_sale"), names(ApiManager.getPricePointsDiamonds()));
		// Clearing the returned list leaves the next call still at four, so callers cannot empty
		// the stored list through it.
		ApiManager.getPricePoints().clear();
		assertEquals(4, ApiManager.getPricePoints().size());
	}

	@Test
	public void aGiftAndAMessageReachTheFriend() {
		assertTrue(ApiManager.sendGift(app, "200", "100001", "Pat", "plane"));
		assertTrue(ApiManager.sendMessage(app, "200", "100001", "Pat", "See you at the airport"));
		// No player 300 is configured, so this gift is refused.
		assertFalse(ApiManager.sendGift(app, "300", "100001", "Pat", "G10"));
		// Lets the sends finish before the server's pushes are read.
		idle();

		// both go to the friend's device, none comes back to this one
		assertEquals(Arrays.asList("device-200 gift plane from 100001", "device-200 message See you at the airport from 100001"), server.getPushes());
		// The pushes are not stored as received on the sending device.
		assertEquals(0, GameActivity.dcm.getFriendGifts().size());
		assertEquals(0, GameActivity.dcm.getFriendMessages().size());
	}
}
