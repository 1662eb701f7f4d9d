/*
 * Robolectric tests that drive the running game through taps and clicks to buy locked expansion
 * land and trade currencies, checking the balances afterwards and which window opens when the
 * player is short. The first two tests start a full game with `start()`; the seed-island rules use
 * `island()`. Both come from PlaneJobsTest, and `stop()` shuts the Launcher down after each test.
 * `tap` aims at a tile's centre pixel, and `treasure` finds a treasure's grid position by
 * reflection, which `performItemClick` then uses. The 800x480 landscape qualifier fixes the screen
 * that the grid-height checks measure.
 */
package gui;

import static game.Launcher.click;
import static game.Launcher.get;
import static game.Launcher.set;
import static game.Launcher.text;
import static game.Launcher.view;
import static gui.PlaneJobsTest.island;
import static gui.PlaneJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soldarix.ciabasis.R;

import engine.GameActivity;
import engine.Tile;

import game.ExpansionBlock;
import game.Game;
import game.GameState;
import game.Launcher;

import gui.component.TwoWayGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import managers.ApiManager;
import managers.ExchangeManager;
import managers.FloatingExchangeManager;

import objects.DestinationForPassengers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Buying land and currencies as a player runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LandAndCurrencyJobsTest {

	@After
	public void stop() {
		Launcher.stop();
	}

	/**
	 * Tiles are addressed by grid coordinates, but Launcher taps by pixel, so each tap lands on
	 * the tile's centre.
	 */
	static void tap(Game game, Tile tile) throws Exception {
		Launcher.tap(game, tile.getCenterPixelX(), tile.getCenterPixelY());
	}

	/**
	 * The position of the n-th treasures tile of that type
	 */
	static int treasure(GridViewTreasures.TreasureExchange.Type type, int n) throws ReflectiveOperationException {
		// The private `treasures` list is read by reflection; its indices are the grid positions
		// passed to `performItemClick`.
		ArrayList<?> treasures = (ArrayList<?>) get(GridViewTreasures.class, "treasures");
		Field typeField = GridViewTreasures.TreasureExchange.class.getDeclaredField("type");
		typeField.setAccessible(true);
		// `n` counts down only on entries of the wanted type, because `&&` skips the decrement
		// otherwise; so n = 2 returns the index of the third matching entry.
		for (int i = 0; i < treasures.size(); i++)
			if (typeField.get(treasures.get(i)) == type && n-- == 0) return i;
		// There are fewer than n + 1 treasures of that type.
		return -1;
	}

	@Test
	public void aLockedBlockIsBoughtForCashAndItsTilesOpen() throws Exception {
		Game game = start();
		// the block between the two starting blocks
		Tile tile = Game.grid.getTile(44, 44);
		assertFalse(tile.isUnlocked());
		tap(game, tile);
		assertTrue(BuyLand.isOpen());

		long cash = GameState.getAmountCash();
		click(view(BuyLand.class, R.id.button_cash));
		assertFalse(BuyLand.isOpen());
		// The expected charge is taken from the block at (5, 5), which the test treats as the
		// block holding the tapped tile.
		assertEquals(cash - new ExpansionBlock(5, 5).getCostCash(), GameState.getAmountCash());
		assertTrue(cash > GameState.getAmountCash());
		assertTrue(tile.isUnlocked());
		// Tile (40, 40) unlocks with the same purchase, so the whole block opens, not just the
		// tapped tile.
		assertTrue(Game.grid.getTile(40, 40).isUnlocked());
		tap(game, tile);
		// A tap on unlocked land no longer offers it for sale.
		assertFalse(BuyLand.isOpen());
	}

	@Test
	public void diamondsAreExchangedInTheTreasuresTabAndTheBankIsShownForMore() throws Exception {
		Game game = start();
		// the gold plus of the HUD opens the treasures tab
		assertTrue(game.findViewById(R.id.gold).performClick());
		Launcher.idle(0);
		assertTrue(ShopMenu.isOpen());
		// its two rows share the grid's height, each tile whole within it
		View grid = view(ShopMenu.class, R.id.grid);
		// Two rows share the grid's height, so equal item heights and a bottom within the grid
		// show that no tile is cut off.
		assertEquals(Launcher.item(grid, 0).getHeight(), Launcher.item(grid, 1).getHeight());
		assertTrue(Launcher.item(grid, 1).getBottom() <= grid.getHeight());
		// The test names this third DIAMONDS_TO_GOLD entry `all` and expects it to leave the
		// player with 0 diamonds.
		int all = treasure(GridViewTreasures.TreasureExchange.Type.DIAMONDS_TO_GOLD, 2);
		long diamonds = GameState.getAmountDiamonds();
		long gold = GameState.getAmountGold();
		// the server's gold sale doubles the gold
		assertTrue(ApiManager.isGoldSale());
		// The expected gold is the Variant C value of every diamond held, doubled because the gold
		// sale is on.
		long exchanged = 2 * ExchangeManager.exchangeValue(ExchangeManager.Input.DIAMONDS, diamonds, ExchangeManager.Output.GOLD, ExchangeManager.Variant.C);
		((TwoWayGridView) view(ShopMenu.class, R.id.grid)).performItemClick(null, all, all);
		Launcher.idle(0);
		assertTrue(DialogExchange.isOpen());
		click(DialogExchange.class, R.id.dialog_ok);
		assertFalse(ShopMenu.isOpen());
		assertEquals(0, GameState.getAmountDiamonds());
		assertEquals(gold + exchanged, GameState.getAmountGold());
		click(ErrorMessage.class, R.id.close_error);

		// without diamonds a block bought with diamonds sends the player to the bank
		tap(game, Game.grid.getTile(28, 44));
		// The exchange above left 0 diamonds, so paying for land in diamonds cannot succeed and
		// the bank prompt opens.
		click(BuyLand.class, R.id.button_diamonds);
		assertTrue(GoToBank.isOpen());
		// The bank button closes the land window and opens the shop on its SHOP tab.
		click(GoToBank.class, R.id.button_bank);
		assertFalse(BuyLand.isOpen());
		assertTrue(ShopMenu.isOpen());
		assertEquals(ShopMenu.Type.SHOP, ShopMenu.getActiveType());
	}

	//----------------------------------------------------------------------------------------------
	// R U L E S   O N   T H E   S E E D   I S L A N D
	//----------------------------------------------------------------------------------------------

	@Test
	public void aBlockIsPaidOnceWithWhatThePlayerHas() throws Exception {
		Game game = island();
		ExpansionBlock block = new ExpansionBlock(3, 5);
		BuyLand.open(block);
		// 60 of its 100 gold are missing
		GameState.substractGold(GameState.getAmountGold() - 40);
		// With 40 gold against a price of 100, the exchange shows the 60 missing.
		click(BuyLand.class, R.id.button_gold);
		assertEquals("60", text(Exchange.class, R.id.exchange_output_value));
		Exchange.close();
		// Closing the exchange without accepting leaves the block locked.
		assertFalse(block.isUnlocked());

		click(BuyLand.class, R.id.button_diamonds);
		// The diamond price takes every diamond the island holds and unlocks the block.
		assertEquals(0, GameState.getAmountDiamonds());
		assertTrue(block.isUnlocked());
		assertFalse(BuyLand.isOpen());

		// a window still open on the bought block takes nothing
		BuyLand.open(block);
		long cash = GameState.getAmountCash();
		// The window is reopened on a block that is already bought, so the cash button gives a
		// generic error and charges nothing.
		click(BuyLand.class, R.id.button_cash);
		assertEquals(game.getString(R.string.oops_something_went_wrong), text(ErrorMessage.class, R.id.errormessage));
		assertEquals(cash, GameState.getAmountCash());
	}

	@Test
	public void anExchangeCoversAShortfallOrLeadsToTheBankAndCountsTheAnswer() throws Exception {
		Game game = island();
		set(FloatingExchangeManager.class, "alert", null);
		// 100 gold for 17 of the 20 diamonds
		long gold = GameState.getAmountGold();
		Exchange.show(Exchange.Currency.GOLD, 100);
		// 17 of the 20 diamonds buy the 100 gold, leaving the 3 checked below.
		assertEquals("17", text(Exchange.class, R.id.exchange_ok));
		click(Exchange.class, R.id.exchange_ok);
		assertFalse(Exchange.isOpen());
		assertEquals(3, GameState.getAmountDiamonds());
		assertEquals(gold + 100, GameState.getAmountGold());
		// The accepted exchange is stored as "1" under this game state property.
		assertEquals("1", GameActivity.dcm.getGameStateProperty("FEX_DIAMONDS_TO_GOLD_temp"));

		// 14 diamonds short: the bank
		Exchange.show(Exchange.Currency.GOLD, 100);
		// Another 100 gold needs 17 diamonds, and only 3 remain: 14 short, so the bank opens
		// instead.
		click(Exchange.class, R.id.exchange_ok);
		assertEquals(game.getString(R.string.you_need_more_diamonds), text(GoToBank.class, R.id.title));
		click(GoToBank.class, R.id.close);
		// refused
		set(FloatingExchangeManager.class, "alert", null);
		click(Exchange.class, R.id.close_exchange);
		// Refusing by closing the exchange stores "0" under the same property.
		assertEquals("0", GameActivity.dcm.getGameStateProperty("FEX_DIAMONDS_TO_GOLD_temp"));

		// 7 passengers for london cost what they earn there (670 for 30), rounded up
		GameState.substractPassengers(GameState.getPassengers() - 23);
		// With 23 passengers held and 30 wanted for london, 7 are missing.
		Exchange.showPassengersNeeded(new DestinationForPassengers("london"));
		assertEquals("7", text(Exchange.class, R.id.exchange_output_value));
		// 7 × 670 / 30 = 156.33, rounded up to 157.
		assertEquals("157", text(Exchange.class, R.id.exchange_ok));
	}

	@Test
	public void aTreasureDearerThanTheBalanceOffersAnExchange() throws Exception {
		island();
		ShopMenu.showType(ShopMenu.Type.SHOP);
		int fuel = treasure(GridViewTreasures.TreasureExchange.Type.GOLD_TO_FUEL, 2);
		// With 1 gold, the third GOLD_TO_FUEL treasure costs more than the balance, so the
		// exchange window opens in place of the trade dialog.
		GameState.substractGold(GameState.getAmountGold() - 1);
		((TwoWayGridView) view(ShopMenu.class, R.id.grid)).performItemClick(null, fuel, fuel);
		assertFalse(DialogExchange.isOpen());
		assertEquals(GameActivity.instance.getString(R.string.you_need_more_gold), text(Exchange.class, R.id.exchange_title));
	}
}
