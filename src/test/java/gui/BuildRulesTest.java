package gui;

import static game.Launcher.item;
import static game.Launcher.text;
import static game.Launcher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soldarix.ciabasis.R;

import drawables.Image;

import engine.GameActivity;

import game.Game;
import game.GameAlarm;
import game.GameState;

import managers.WindowManager;

import objects.GridObject;
import objects.River;
import objects.Road;
import objects.StaticUnit;
import objects.TestIsland;
import objects.Track;
import objects.Walkway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that building and managing rest on, on the seed island: what the shop and the
 * construction option refuse, what the building window offers and where a shortfall goes, and
 * where tracks may lie and how they join.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildRulesTest {

	@Before
	public void setUp() {
		TestIsland.load();
		// the shop's image cache is kept per version
		GameActivity.init(new GameAlarm(), "test", GameActivity.Platform.GOOGLE_PLAY, "1", false, false);
	}

	@After
	public void tearDown() {
		WindowManager.closeAll();
		WindowManager.clear();
	}

	/** A click on the n-th item of the shop's grid */
	private static void shopItem(int n) throws ReflectiveOperationException {
		item(view(ShopMenu.class, R.id.grid), n).performClick();
	}

	private static String string(int id, Object... args) {
		return GameActivity.instance.getString(id, args);
	}

	private static Track track(Track track, int x, int y) {
		track.snapToTile(Game.grid.getTile(x, y));
		if (track.build()) GameState.addUnit(track);
		return track;
	}

	private static String image(Track track) {
		return ((Image) track.getSprite()).getAssetPath();
	}

	@Test
	public void theShopRefusesWhatTheLevelTheMedalsTheHangarsOrTheDiamondsDoNotAllow() throws Exception {
		// a landmark without the bronze medals it needs: the tutorial tells why
		ShopMenu.showType(ShopMenu.Type.LANDMARK);
		shopItem(0);
		assertTrue(Tutorial.isOpen());
		assertEquals(string(R.string.not_enough_bronze_stars), text(Tutorial.class, R.id.tutorial_title));
		assertFalse(ConstructionOption.isOpen());
		Tutorial.close();

		// a locked hotel does nothing in the shop, and its option (from a sale) refuses it
		ShopMenu.setType(ShopMenu.Type.ACCOMODATIONS);
		shopItem(1);
		assertFalse(ConstructionOption.isOpen());
		ConstructionOption.open("hotel6");
		view(ConstructionOption.class, R.id.button_ok).performClick();
		assertEquals(string(R.string.will_be_unlocked_at, 3), text(ErrorMessage.class, R.id.errormessage));
		assertNull(GameState.getDraggingObject());
		WindowManager.closeAll();

		// a level 0 traffic tower allows two hangars
		TestIsland.buildReady("hangar1", 50, 40);
		ConstructionOption.open("hangar1");
		view(ConstructionOption.class, R.id.button_ok).performClick();
		assertEquals(string(R.string.need_to_upgrade_traffic_tower_to_build_more_hangars), text(ErrorMessage.class, R.id.errormessage));
		assertNull(GameState.getDraggingObject());
		WindowManager.closeAll();

		// diamonds are not exchanged: short of them, the bank opens
		GameState.addXP(3600);
		GameState.substractDiamonds(GameState.getAmountDiamonds());
		ConstructionOption.open("megahotel");
		view(ConstructionOption.class, R.id.button_ok).performClick();
		assertTrue(GoToBank.isOpen());
		assertEquals(string(R.string.you_need_more_diamonds), text(GoToBank.class, R.id.title));
		assertNull(GameState.getDraggingObject());
	}

	@Test
	public void theBuildingWindowOffersWhatTheStateAllowsAndSendsAShortfallToTheExchange() throws Exception {
		// the terminal offers its upgrade; short of cash, the exchange opens
		StaticUnit terminal = TestIsland.unit(18);
		Building.open((GridObject) terminal);
		assertEquals(string(R.string.upgrade), text(Building.class, R.id.button1_text));
		GameState.substractCash(GameState.getAmountCash() - 1000);
		view(Building.class, R.id.button1).performClick();
		assertTrue(Exchange.isOpen());
		assertEquals(string(R.string.you_need_more_cash), text(Exchange.class, R.id.exchange_title));
		assertEquals(String.valueOf(15000 - 1000), text(Exchange.class, R.id.exchange_output_value));
		assertEquals(3, terminal.getState());
		WindowManager.closeAll();

		// under construction only a speed-up is offered; short of gold, the exchange opens
		StaticUnit hotel = TestIsland.drag("hotel1", 33, 43);
		GameState.addCash(5000, false);
		assertTrue(hotel.build());
		GameState.releaseDraggedObjects();
		GameState.substractGold(GameState.getAmountGold());
		Building.open((GridObject) hotel);
		assertEquals(string(R.string.speedup), text(Building.class, R.id.button1_text));
		assertEquals(View.GONE, view(Building.class, R.id.option2).getVisibility());
		view(Building.class, R.id.button1).performClick();
		assertTrue(Exchange.isOpen());
		assertEquals(string(R.string.you_need_more_gold), text(Exchange.class, R.id.exchange_title));
		assertEquals(2, hotel.getState());
		WindowManager.closeAll();

		// a demolition confirmed once the park is already coming down is refused
		StaticUnit park = TestIsland.unit(2);
		Building.open((GridObject) park);
		assertEquals(string(R.string.destroy), text(Building.class, R.id.button1_text));
		view(Building.class, R.id.button1).performClick();
		assertTrue(Dialog.isOpen());
		park.startDemolish();
		view(Dialog.class, R.id.dialog_ok).performClick();
		assertEquals(string(R.string.object_cant_be_destroyed), text(ErrorMessage.class, R.id.errormessage));
		assertTrue(Building.isOpen());
	}

	@Test
	public void aTrackNeedsAFreeBoughtTileOfLandAndJoinsOnlyItsOwnKind() {
		assertFalse(track(new Road(null), 37, 40).build());
		assertFalse(track(new Road(null), 20, 20).build());
		assertFalse(track(new Road(null), 55, 44).build());
		track(new Road(null), 50, 42);
		assertTrue(Game.grid.getTile(50, 42).getObject() instanceof Road);

		// a walkway beside a hotel is no road for it, and joins only walkways
		StaticUnit hotel = TestIsland.buildReady("hotel1", 33, 43);
		Walkway walkway = (Walkway) track(new Walkway(null), 35, 44);
		assertFalse(hotel.hasRoad());
		assertEquals("images/walkway1.png", image(walkway));
		track(new Walkway(null), 35, 45);
		assertEquals("images/walkway2.png", image(walkway));

		// a road serves it until it is demolished
		Road road = (Road) track(new Road(null), 35, 43);
		assertTrue(hotel.hasRoad());
		assertEquals("images/walkway2.png", image(walkway));
		road.demolish();
		assertFalse(hotel.hasRoad());
		assertEquals("images/icon_noroad.png", hotel.getIcon().getImagePath());

		// a river alone, and its two dead ends
		River river = (River) track(new River(null), 37, 46);
		assertEquals("images/river16.png", image(river));
		River south = (River) track(new River(null), 37, 47);
		assertEquals("images/river12.png", image(river));
		assertEquals("images/river14.png", image(south));
	}
}
