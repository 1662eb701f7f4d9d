/*
 * Two price points are saved through DataManager and AdManager is initialised, after which
 * GetJarManager offers GetJar options priced from the cheapest pack. The test checks that an
 * option survives encrypt and decrypt, and that a purchase which is never paid leaves the diamonds
 * unchanged. AsyncTasks run inline, so the purchase and its log line are complete after idle().
 */
package managers;

import static game.Launcher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.GameActivity;

import game.GameState;

import java.util.ArrayList;
import java.util.Properties;

import objects.TestIsland;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * GetJar purchase options against the GetJar stand-in, which never pays.
 */
@RunWith(RobolectricTestRunner.class)
public class GetJarManagerTest {

	@Test
	public void optionsFollowTheCheapestPackAndAnUnpaidPurchaseCreditsNothing() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TestIsland.load();
		// Each letter key names a pack, and the pack's own keys give its dollar price and
		// diamonds: diamonds_30 gives 30 a dollar, while diamonds_300 gives only 15 a dollar.
		Properties pricepoints = new Properties();
		pricepoints.setProperty("a.name", "diamonds_30");
		pricepoints.setProperty("diamonds_30.dollar", "1.00");
		pricepoints.setProperty("diamonds_30.diamonds_value", "30");
		pricepoints.setProperty("b.name", "diamonds_300");
		pricepoints.setProperty("diamonds_300.dollar", "20.00");
		pricepoints.setProperty("diamonds_300.diamonds_value", "300");
		GameActivity.dcm.savePricePoints(pricepoints);
		AdManager.init();
		assertTrue(GetJarManager.isEnabled());

		// 100 GetJar gold are worth $0.90 and the cheapest pack gives 30 diamonds a dollar: the
		// ladder from 20 GetJar gold, with 0 % to 50 % more diamonds up the ladder
		ArrayList<GetJarManager.PricePointGetJar> options = GetJarManager.getPricePoints();
		// Worked example: 20 gold is $0.18, which is 5.4 diamonds at 30 a dollar; 760 gold is
		// $6.84, which is 205.2 diamonds, and 308 is that plus about 50 %.
		int[] prices = { 20, 60, 120, 280, 760 };
		int[] diamonds = { 6, 20, 43, 106, 308 };
		assertEquals(prices.length, options.size());
		for (int i = 0; i < prices.length; i++) {
			assertEquals(prices[i], options.get(i).getJarGoldPrice);
			assertEquals(diamonds[i], options.get(i).diamondsAmount);
		}
		// the product id carries what an order credits
		GetJarManager.PricePointGetJar ordered = GetJarManager.PricePointGetJar.decrypt(options.get(1).encrypt());
		assertEquals(20, ordered.diamondsAmount);
		assertEquals(60, ordered.getJarGoldPrice);

		long diamondsBefore = GameState.getAmountDiamonds();
		GetJarManager.purchase(options.get(1));
		idle();
		// The first log line under the GetJar tag ends with "not paid", and the diamond balance is
		// unchanged.
		assertTrue(ShadowLog.getLogsForTag("GetJar").get(0).msg.endsWith("not paid"));
		assertEquals(diamondsBefore, GameState.getAmountDiamonds());
	}
}
