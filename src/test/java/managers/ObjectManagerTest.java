/*
 * Before each test the test island is loaded, then ObjectManager is checked on both ways it builds
 * units: from a stored database row and from a record holding only a shop key. The class of each
 * result shows which subclass a key maps to. Further tests query its static lookups by key, move
 * XP, medals and bought land to flip locks and caps, and walk every key list in GridObject to
 * check that asset paths and bitmaps resolve.
 */
package managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import data.DataCollection;

import engine.GameActivity;

import game.ExpansionBlock;
import game.GameState;

import objects.Accomodation;
import objects.Attraction;
import objects.CargoFacility;
import objects.FuelDepot;
import objects.FuelPump;
import objects.GridObject;
import objects.Hangar;
import objects.Road;
import objects.Runway;
import objects.StaticUnit;
import objects.Terminal;
import objects.TestIsland;
import objects.TrafficTower;
import objects.Walkway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ObjectManager: the unit a key or a stored record makes, the categories, locks and limits of
 * the shop, and the images of every object.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectManagerTest {

	@Before
	public void setUp() {
		TestIsland.load();
	}

	/**
	 * With no id in the record, the unit comes back with a null id and in state 1, as the shop-key
	 * test checks.
	 */
	private static StaticUnit newUnit(String key) {
		DataCollection.Record record = new DataCollection.Record();
		record.setValue("key", key);
		return ObjectManager.getObject(1, record);
	}

	@Test
	public void theSeedIslandComesBackAsItsKindsWithTheirStoredState() {
		// Ids 1 to 5, 18 and 19 are seed units; each must come back as its subclass, and the
		// attraction with a profit timer.
		assertTrue(TestIsland.unit(1) instanceof Hangar);
		assertTrue(TestIsland.unit(2) instanceof Attraction);
		assertTrue(TestIsland.unit(3) instanceof FuelDepot);
		assertTrue(TestIsland.unit(4) instanceof Accomodation);
		assertTrue(TestIsland.unit(5) instanceof Road);
		assertTrue(TestIsland.unit(18) instanceof Terminal);
		assertTrue(TestIsland.unit(19) instanceof TrafficTower);
		assertNotNull(((GridObject) TestIsland.unit(2)).getProfitTimer());

		// a building under construction is read back with its timer and look
		StaticUnit hotel = TestIsland.drag("hotel1", 33, 44);
		hotel.build();
		// Finds the built hotel's row by comparing stored id strings with the unit's id, then
		// builds a second unit from that row.
		DataCollection.Record record = null;
		for (DataCollection.Record r : GameActivity.dcm.getObjects())
			if (r.getId().equals(String.valueOf(hotel.getId()))) record = r;
		StaticUnit loaded = ObjectManager.getObject(2, record);
		assertEquals(Integer.valueOf(33), loaded.getGridX());
		assertTrue(loaded.getConstructionTimeLeftSeconds() > 0);
		assertEquals("images/icon_construction.png", loaded.getIcon().getImagePath());
	}

	@Test
	public void aKeyFromTheShopMakesANewUnitOfItsKind() {
		// runway2 yields a level-2 Runway five blocks wide, with no id yet and in state 1, the
		// same state as a dragged, unbuilt unit.
		StaticUnit runway = newUnit("runway2");
		assertTrue(runway instanceof Runway);
		assertEquals(2, ((Runway) runway).getLevel());
		assertEquals(5, runway.getBlocksSizeX());
		assertNull(runway.getId());
		assertEquals(1, runway.getState());
		assertTrue(newUnit("fuelpump") instanceof FuelPump);
		assertTrue(newUnit("walkway") instanceof Walkway);
		// Exact class checks: villa gives a plain Attraction and palm1 a plain GridObject, not
		// subclasses.
		assertEquals(Attraction.class, newUnit("villa").getClass());
		assertEquals(GridObject.class, newUnit("palm1").getClass());
	}

	@Test
	public void categories() {
		assertTrue(ObjectManager.isAccomodation("resort1"));
		assertTrue(ObjectManager.isAttraction("cinema"));
		assertTrue(ObjectManager.isHouse("villa"));
		assertTrue(ObjectManager.isDecoration("tree1"));
		assertTrue(ObjectManager.isLandmark("pisa"));
		assertTrue(ObjectManager.isAirplane("plane3"));
		assertFalse(ObjectManager.isAccomodation("cinema"));
		assertTrue(ObjectManager.isDestination("rome"));
		assertFalse(ObjectManager.isDestination("hotel1"));
		assertTrue(ObjectManager.exists("hangar5"));
		assertFalse(ObjectManager.exists("rome"));
		assertTrue(ObjectManager.isAvailableForSale("hotel1"));
		// Only checks that resort1's construction details contain "300" somewhere in their text.
		assertTrue(ObjectManager.getConstructionDetails("resort1").toString().contains("300"));
	}

	@Test
	public void locksMedalsAndTheMaximumBeforeGoldIsAsked() {
		assertTrue(ObjectManager.isLocked("hotel6"));
		// 375 XP added to the seed island's XP lifts hotel6's lock.
		GameState.addXP(375);
		assertFalse(ObjectManager.isLocked("hotel6"));

		// The dragged landmark cannot be afforded until bronzeMedals reaches the 3 it needs;
		// releasing it afterwards keeps it out of the cap check.
		StaticUnit landmark = TestIsland.drag("stonehenge", 33, 44);
		assertEquals(3, ObjectManager.bronzeMedalsNeededToBuild("stonehenge"));
		assertFalse(landmark.iCanAffordToBuildThis());
		GameActivity.dcm.setGameStateProperty("bronzeMedals", 3);
		assertTrue(landmark.iCanAffordToBuildThis());
		GameState.releaseDraggedObjects();

		// two cargo facilities on bought airport land, then the third costs gold
		assertTrue(new ExpansionBlock(6, 4).unlock());
		assertFalse(ObjectManager.maximumFacilitiesReached(CargoFacility.KEY));
		TestIsland.buildReady(CargoFacility.KEY, 48, 32);
		TestIsland.buildReady(CargoFacility.KEY, 48, 36);
		assertTrue(ObjectManager.maximumFacilitiesReached(CargoFacility.KEY));
		// A third unit made from the key after the cap costs 0 cash and 100 gold.
		StaticUnit third = newUnit(CargoFacility.KEY);
		assertEquals(0, third.getConstructionCash());
		assertEquals(100, third.getConstructionGold());
	}

	@Test
	public void everyObjectHasItsImageAndPreview() {
		// Every key in these six lists must have an existing asset and a preview; airplanes are
		// checked for a preview only.
		String[][] lists = { GridObject.ACCOMODATION, GridObject.ATTRACTION, GridObject.AIRPORT, GridObject.DECORATION, GridObject.HOUSE, GridObject.LANDMARK };
		for (String[] list : lists) {
			for (String key : list) {
				assertTrue(key, ResourceManager.assetExists(ObjectManager.getImageFileName(key, 0, 0, 0, true, false)));
				assertNotNull(key, ObjectManager.getPreviewBitmap(key));
			}
		}
		for (String key : GridObject.AIRPLANE) assertNotNull(key, ObjectManager.getPreviewBitmap(key));

		// Resulting paths: terminal at 2 gets _lvl2, fueldepot ignores the 2, and hangar1 with 1
		// as the third argument gets _a1.
		assertEquals("images/objects/terminal_lvl2.png", ObjectManager.getImageFileName("terminal", 2, 0, 0, true, false));
		assertEquals("images/objects/fueldepot.png", ObjectManager.getImageFileName("fueldepot", 2, 0, 0, true, false));
		assertEquals("images/objects/hangar1_a1.png", ObjectManager.getImageFileName("hangar1", 0, 1, 0, true, false));
		for (int level = 1; level <= 6; level++) assertNotNull(ObjectManager.getBitmapUnscaled("terminal", level));
		for (int level = 1; level <= 4; level++) assertNotNull(ObjectManager.getBitmapUnscaled("traffictower", level));

		// An opaque pixel with equal red, green and blue shows the preview was turned to gray, not
		// just dimmed.
		Bitmap gray = ObjectManager.getGrayPreviewBitmap("hotel1");
		int pixel = gray.getPixel(60, 60);
		assertEquals(255, Color.alpha(pixel));
		assertEquals(Color.red(pixel), Color.green(pixel));
		assertEquals(Color.green(pixel), Color.blue(pixel));
	}
}
