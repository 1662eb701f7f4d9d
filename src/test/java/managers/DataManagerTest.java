/*
 * Tests the SQLite store through restart(), which builds a new DataManager, installs it as
 * GameActivity.dcm and opens it, so calling it again reads back only what reached the database. A
 * new game is seeded with nineteen objects, the last a traffic tower, and one plane in hangar 1.
 * Once progress such as cash is stored, a restart no longer seeds, so a deleted seed plane stays
 * gone. Planes are read through the static DataManager.planes collection as well as through the
 * manager.
 */
package managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import data.DataCollection.Record;
import data.Database;

import engine.GameActivity;

import items.Item;
import items.Message;
import items.TimeWarp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import objects.PricePoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's store on SQLite: the seed island, the repair of planes and what is stored and read
 * back after a restart (a new manager over the same database).
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	private Application app;
	private DataManager dm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		dm = restart();
	}

	private DataManager restart() {
		DataManager manager = new DataManager();
		// Code that uses the global store then reaches this manager.
		GameActivity.dcm = manager;
		manager.init(app);
		return manager;
	}

	/**
	 * Every plane shares the key plane1; only the hangar differs, and null stores a plane without
	 * one.
	 */
	private static HashMap<String, String> plane(String hangarId) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("key", "plane1");
		values.put("hangarId", hangarId);
		return values;
	}

	/**
	 * Sender fields plus one payload entry, such as message or gift.
	 */
	private static Bundle push(String name, String value) {
		Bundle bundle = new Bundle();
		bundle.putString("fbid", "42");
		bundle.putString("name", "Ann");
		bundle.putString(name, value);
		return bundle;
	}

	@Test
	public void theSeedIslandIsWrittenOnlyForANewGame() {
		assertEquals(19, dm.getObjectCount());
		// The last seeded object, id 19.
		assertEquals("traffictower", dm.getObjectProperties(19).get("key"));
		assertEquals(1, dm.getPlanes().size());
		assertEquals("1", dm.getPlanes().get(0).getValue("hangarId"));

		DataManager.planes.delete("1");
		dm = restart();
		// No progress is stored yet, so the restart seeds again and the plane is back.
		assertEquals(1, dm.getPlanes().size());

		DataManager.planes.delete("1");
		dm.setGameStateProperty("cash", 100L);
		dm = restart();
		// With cash stored the game is no longer new: no seeding, and the plane stays deleted.
		assertEquals(0, dm.getPlanes().size());
	}

	@Test
	public void planesSharingAHangarKeepOnlyTheFirst() {
		dm.setGameStateProperty("xp", 1L);
		dm.saveAirplane(2, plane("1"));
		dm.saveAirplane(3, plane("4"));
		dm.saveAirplane(4, plane("1"));
		dm.saveAirplane(5, plane(null));
		dm = restart();
		ArrayList<String> ids = new ArrayList<String>();
		for (Record plane : dm.getPlanes()) ids.add(plane.getId());
		// Planes 2 and 4 were put in hangar 1 with seed plane 1, so only 1 is kept; 3 in hangar 4
		// and 5 without a hangar stay.
		assertEquals("[1, 3, 5]", ids.toString());
	}

	@Test
	public void gameStateApiPropertiesAndPricePointsAreReadBack() {
		dm.setGameStateProperty("cash", 1234L);
		Properties api = new Properties();
		api.setProperty("saleDiamonds", "1");
		api.setProperty("broken", "entry corrupt");
		dm.saveApiProperties(api);
		Properties prices = new Properties();
		prices.setProperty("p1.name", "gold_small");
		// p1.name names the pack, and its other values are read under that name, for example
		// gold_small.dollar.
		prices.setProperty("gold_small.dollar", "0.99");
		prices.setProperty("gold_small.gold_value", "100");
		dm.savePricePoints(prices);

		dm = restart();
		assertEquals("1234", dm.getGameStateProperty("cash"));
		assertEquals("1", dm.getApiProperty("saleDiamonds"));
		// The entry with the value "entry corrupt" is not read back at all.
		assertNull(dm.getApiProperty("broken"));
		PricePoint pp = dm.getPricePoints().get(0);
		assertEquals("gold_small", pp.name);
		assertEquals("0.99", pp.dollarPrice);
		assertEquals(100, pp.goldAmount);
	}

	@Test
	public void eachNewItemGetsItsOwnId() {
		Integer first = dm.saveItem(TimeWarp.get(3600));
		Integer second = dm.saveItem(TimeWarp.get(60));
		// Ids follow one another: the second is the first plus one.
		assertEquals(Integer.valueOf(first + 1), second);
		dm.saveItemReceived(TimeWarp.get(30));

		dm = restart();
		ArrayList<Item> items = dm.getItemsInInventory();
		// The received time warp is kept apart from the inventory, which holds only the two saved
		// items.
		assertEquals(2, items.size());
		// Read back in save order, so the hour-long warp comes first.
		assertEquals(3600, ((TimeWarp) items.get(0)).getLengthInSeconds());
		dm.removeItem(items.get(0));
		assertEquals(1, dm.getItemsInInventory().size());
		assertEquals(1, dm.getItemsReceived().size());
	}

	@Test
	public void pushedMessagesAndGiftsAreKept() {
		dm.storeMessage(push("message", "hello"));
		dm.storeMessage(push("message", "again"));
		dm.storeGift(push("gift", "G25"));

		dm = restart();
		ArrayList<Message> messages = dm.getFriendMessages();
		// The newer message comes first; "hello" is at index 1 and still unread.
		assertEquals("again", messages.get(0).message);
		assertTrue(messages.get(1).unread);
		dm.setMessageRead(messages.get(1).id);
		// Two were unread, and marking one read leaves one.
		assertEquals(1, dm.countUnreadMessages());
		assertEquals("G25", dm.getFriendGifts().get(0).gift);
		dm.removeFriendGift(dm.getFriendGifts().get(0).id);
		// Removing the only gift leaves none.
		assertEquals(0, dm.countGifts());
	}
}
