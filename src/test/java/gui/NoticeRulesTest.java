/*
 * Tests on the seed island for the rules behind purchases, level-ups, the daily reward, sale and
 * timed notices, and tutorial texts. Each test first calls `island`, which stores preset game
 * state properties, loads the test island and initialises GameActivity. After each test, windows
 * are closed and notice state is reset so that no check carries over. Most notices are probed
 * through `check()`, `recheck()` and `close()`. Private fields such as `checkAlert` or `check` are
 * overwritten by reflection to force or block a notice, and `connect` feeds the activity's private
 * billing connection a chosen binder.
 */
package gui;

import static game.Launcher.get;
import static game.Launcher.idle;
import static game.Launcher.preset;
import static game.Launcher.resetNotices;
import static game.Launcher.set;
import static game.Launcher.text;
import static game.Launcher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.View;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inappbilling.AmazonPurchasingObserver;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.soldarix.ciabasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.GameActivity;

import game.Game;
import game.GameAlarm;
import game.GameState;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Properties;

import managers.AdManager;
import managers.ApiManager;
import managers.WindowManager;

import objects.PricePoint;
import objects.TestIsland;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under purchases, progress, the tutorial and the notices, on the seed island: what a
 * purchase credits, level and daily reward amounts, and when each notice may show again.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {

	/**
	 * Request code handed to `callOnActivityResult` with a cancelled result.
	 */
	private static final int RC_BUY = 134135516;
	/**
	 * Set by `island`; used for string lookups and by `connect`.
	 */
	private Game game;

	@After
	public void tearDown() throws Exception {
		WindowManager.closeAll();
		WindowManager.clear();
		// Notice state is reset after the windows close, so the next test's checks start unseen.
		resetNotices();
	}

	/** A stored game with these game state properties, loaded; no API call for the next minutes. */
	private void island(String... properties) throws Exception {
		set(ApiManager.class, "lastApiCall", System.currentTimeMillis());
		// The properties are stored before the island loads, so the loaded state starts from them.
		preset(properties);
		game = TestIsland.load();
		GameActivity.init(new GameAlarm(), game.getPackageName(), GameActivity.Platform.GOOGLE_PLAY, "1.0", false, false);
	}

	/** The Play store connects: a null binder is the stand-in, which answers unpaid. */
	private void connect(IBinder store) throws Exception {
		// The activity's private ServiceConnection is fetched and called directly, acting as if
		// the Play store bound with the given binder.
		Field field = GameActivity.class.getDeclaredField("mServiceConn");
		field.setAccessible(true);
		((ServiceConnection) field.get(game)).onServiceConnected(new ComponentName("com.android.vending", "Billing"), store);
	}

	@Test
	public void onlyAPaidOrderIsCreditedAndOnlyOnce() throws Exception {
		island();
		Properties pricepoints = new Properties();
		pricepoints.setProperty("d.name", "diamonds_50");
		pricepoints.setProperty("diamonds_50.dollar", "4.99");
		pricepoints.setProperty("diamonds_50.diamonds_value", "50");
		pricepoints.setProperty("g.name", "gold_100");
		pricepoints.setProperty("gold_100.dollar", "1.99");
		pricepoints.setProperty("gold_100.gold_value", "100");
		// Two price points are saved: 50 diamonds for 4.99 and 100 gold for 1.99.
		GameActivity.dcm.savePricePoints(pricepoints);
		PricePoint pack = ApiManager.getPricePointsDiamonds().get(0);
		long diamonds = GameState.getAmountDiamonds(), gold = GameState.getAmountGold();

		// Play's and Amazon's stand-ins answer unpaid; a cancelled purchase and an unknown product credit nothing
		connect(null);
		game.purchase(pack);
		// No intent sender was requested, so the Play purchase flow did not start.
		assertNull(shadowOf(game).getLastIntentSenderRequest());
		AmazonPurchasingObserver amazon = new AmazonPurchasingObserver(game);
		PurchasingManager.registerObserver(amazon);
		PurchasingManager.initiatePurchaseRequest("diamonds_50");
		// Lets the queued Amazon purchase request run.
		idle();
		shadowOf(game).callOnActivityResult(RC_BUY, Activity.RESULT_CANCELED, null);
		// "diamonds_5000" is not among the saved price points.
		game.handleOrder("diamonds_5000", "GPA.9");
		// None of the four attempts above changed the diamonds.
		assertEquals(diamonds, GameState.getAmountDiamonds());

		// paid while the game was away: credited when the store connects, and consumed
		SalesJobsTest.PaidStore play = new SalesJobsTest.PaidStore();
		play.pay("diamonds_50");
		connect(play);
		// Connecting twice still credits once: the test expects 50 diamonds, not 100.
		connect(play);
		assertEquals(diamonds + 50, GameState.getAmountDiamonds());
		// The paid product is no longer owned, so it was consumed.
		assertTrue(play.owned.isEmpty());

		// an Amazon receipt and a GetJar purchase are orders too
		amazon.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt("gold_100", "amzn.1")));
		assertEquals(gold + 100, GameState.getAmountGold());
		// The GetJar receiver is a private nested class, so it is built by reflection and handed a
		// purchase result bundle.
		Constructor<?> receiver = Class.forName("managers.GetJarManager$RewardsReceiver").getDeclaredConstructor();
		receiver.setAccessible(true);
		Bundle result = new Bundle();
		result.putSerializable("purchase", new PurchaseSucceededResponse("D20-60"));
		((ResultReceiver) receiver.newInstance()).send(0, result);
		// 70 is the 50 from the Play order plus 20 from this purchase.
		assertEquals(diamonds + 70, GameState.getAmountDiamonds());
	}

	@Test
	public void eachLevelReachedPaysItsBonusAndTheTopLevelIsToldOnceAnHour() throws Exception {
		assertEquals(1, LevelDefinition.getLevelByXP(149));
		// The step from level 1 to level 2 lies exactly at 150 XP.
		assertEquals(2, LevelDefinition.getLevelByXP(150));

		// from level 28 two levels up: level 29 unlocks buildings, level 30 nothing and pays 100 gold
		island("xp", "428265");
		long cash = GameState.getAmountCash(), gold = GameState.getAmountGold();
		// Adds 128890 XP in one go; each `check` below then handles one level.
		GameState.addXP(557155 - 428265);
		assertTrue(LevelUp.check());
		// Level 29 pays 42000 cash.
		assertEquals(cash + 42000, GameState.getAmountCash());
		assertEquals(View.VISIBLE, view(LevelUp.class, R.id.buildings).getVisibility());
		LevelUp.close();
		assertTrue(LevelUp.check());
		// Level 30 adds 43000 cash and 100 gold.
		assertEquals(cash + 42000 + 43000, GameState.getAmountCash());
		assertEquals(gold + 100, GameState.getAmountGold());
		assertEquals(View.GONE, view(LevelUp.class, R.id.buildings).getVisibility());
		assertFalse(MaxedOut.check());
		LevelUp.close();
		// No level is left pending after both are shown.
		assertFalse(LevelUp.check());

		GameState.addXP(LevelDefinition.getMaxXP());
		// Adding the maximum XP on top of existing XP leaves the total at exactly the maximum.
		assertEquals(LevelDefinition.getMaxXP(), GameState.getAmountXP());
		((ArrayList<?>) get(LevelUp.class, "list")).clear();
		// The LevelUp list is cleared just above, so no pending level-up remains when the
		// maxed-out notice is rechecked.
		MaxedOut.recheck();
		assertTrue(MaxedOut.check());
		MaxedOut.close();
		MaxedOut.recheck();
		// A recheck right after closing does not show it again.
		assertFalse(MaxedOut.check());
	}

	/** Claims the daily reward as it is due now, some hours after its due time. */
	private static void claimDailyReward(int hoursLate) throws Exception {
		// The due time is moved hoursLate hours plus one minute into the past; for 25 hours that
		// is 90060 seconds, and `checkAlert` is cleared so `check` looks again.
		GameActivity.dcm.setGameStateProperty("DAILY_REWARD_NEXT_TIMESTAMP", String.valueOf(F.getYYYYMMDDHHSS(-hoursLate * 3600 - 60)));
		set(DailyReward.class, "checkAlert", null);
		assertTrue(DailyReward.check());
		DailyReward.close();
	}

	@Test
	public void theDailyRewardCyclesThroughFiveDaysAndAMissedDayStartsOver() throws Exception {
		island("tutorialIsFinished", "1", "reward_MINUTES_PLAYED", "6");
		long passengers = GameState.getPassengers(), fuel = GameState.getAmountFuel(), cash = GameState.getAmountCash();
		long gold = GameState.getAmountGold(), diamonds = GameState.getAmountDiamonds();

		assertTrue(DailyReward.check());
		DailyReward.close();
		// Day 1 pays 200 passengers.
		assertEquals(passengers + 200, GameState.getPassengers());
		// not again before tomorrow
		set(DailyReward.class, "checkAlert", null);
		assertFalse(DailyReward.check());

		claimDailyReward(0);
		assertEquals(fuel + 200, GameState.getAmountFuel());
		// Day 3 is claimed 20 hours late, still within the day, so the cycle continues.
		claimDailyReward(20);
		assertEquals(cash + 20000, GameState.getAmountCash());
		claimDailyReward(0);
		assertEquals(gold + 40, GameState.getAmountGold());
		claimDailyReward(0);
		assertEquals(diamonds + 5, GameState.getAmountDiamonds());
		// the second round gives a quarter more
		claimDailyReward(0);
		// 250 = 200 × 1.25, the day-1 reward of the second round.
		assertEquals(passengers + 200 + 250, GameState.getPassengers());
		// more than a day late: day 1 again
		claimDailyReward(25);
		assertEquals(passengers + 200 + 250 + 200, GameState.getPassengers());
		// After a miss of over a day, the cycle restarts and stores day 1.
		assertEquals("1", GameActivity.dcm.getGameStateProperty("DAILY_REWARD_DAYS"));
	}

	@Test
	public void salesAreAnnouncedInRankOrderEachOnceAndThePrivateSaleRunsThreeDays() throws Exception {
		island("tutorialIsFinished", "1");
		// Both sales end one hour from now, in milliseconds.
		String hour = String.valueOf(System.currentTimeMillis() + 3600 * 1000);
		GameActivity.dcm.setApiProperty("sale.diamonds", hour);
		GameActivity.dcm.setApiProperty("sale.gold", hour);

		assertTrue(SaleNotification.check());
		// The diamond sale is announced before the gold sale.
		assertEquals(game.getString(R.string.sale_diamonds), text(SaleNotification.class, R.id.header));
		SaleNotification.close();
		assertTrue(SaleNotification.check());
		assertEquals(game.getString(R.string.sale_gold), text(SaleNotification.class, R.id.header));
		SaleNotification.close();
		assertFalse(SaleNotification.check());
		SaleNotification.recheck();
		// Each sale is announced only once, even after a recheck.
		assertFalse(SaleNotification.check());

		// from level 3 the first private sale starts, for three days, and a restart resumes it
		GameState.addXP(375);
		SaleNotification.recheck();
		SaleNotification.check();
		// The recheck and check after activation load the sale again, as a restart would.
		ApiManager.activatePrivateSale(0);
		SaleNotification.recheck();
		SaleNotification.check();
		assertTrue(ApiManager.isPrivateSale());
		long left = ApiManager.saleSecondsLeft();
		// The 10-second margin allows for time passing between activation and the read.
		assertTrue("seconds left " + left, left > 3 * 86400 - 10 && left <= 3 * 86400);
	}

	@Test
	public void timedNoticesWaitForTheirTime() throws Exception {
		// 44 minutes played is one below the 45 at which the rating first asks.
		island("tutorialIsFinished", "1", "xp", "14925", "reward_MINUTES_PLAYED", "44");
		AdManager.init();
		GameActivity.dcm.setApiProperty("sale.item.hotel6", String.valueOf(System.currentTimeMillis() + 3600 * 1000));

		// an item sale shows once in five minutes
		assertTrue(ItemSaleNotification.check());
		ItemSaleNotification.close();
		ItemSaleNotification.recheck();
		// After closing, a recheck does not show the same item sale again.
		assertFalse(ItemSaleNotification.check());

		// the offer-wall dialog and the rating wait for two minutes in this session
		assertFalse(OfferwallDialog.check(R.drawable.icon_offerwall_getjar, "?"));
		// At 44 minutes played and early in the session, the rating does not ask.
		assertFalse(RateGame.check());
		set(GameActivity.class, "startTime", System.currentTimeMillis() - 2 * 60000);
		// `startTime` is moved two minutes back, and the session time is recomputed from it.
		GameActivity.updateTimePassedMillis();
		assertTrue(OfferwallDialog.check(R.drawable.icon_offerwall_getjar, "?"));
		WindowManager.closeAll();
		set(OfferwallDialog.class, "check", true);
		// With its private `check` flag set to true, the dialog does not show again.
		assertFalse(OfferwallDialog.check(R.drawable.icon_offerwall_getjar, "?"));

		// the rating asks after 45, 120 and 300 minutes in all
		assertFalse(RateGame.check());
		GameActivity.dcm.setGameStateProperty("reward_MINUTES_PLAYED", "45");
		assertTrue(RateGame.check());
		RateGame.close();
		set(RateGame.class, "check", true);
		// With the `check` flag set, the rating stays quiet at 45.
		assertFalse(RateGame.check());
		GameActivity.dcm.setGameStateProperty("reward_MINUTES_PLAYED", "120");
		// At 120 minutes the rating asks again even though the flag is still set.
		assertTrue(RateGame.check());
	}

	@Test
	public void aTutorialTextDismissedBeforeIsSkippedAndAHintStopsAfterTwoDismissals() throws Exception {
		island("tutorialStep", "3");
		Guide.dismiss(game.getString(R.string.tutorial_step_3));
		// Step 3's text was dismissed, so the check moves on to step 4 without showing the guide.
		assertTrue(Tutorial.check());
		assertEquals("4", GameActivity.dcm.getGameStateProperty("tutorialStep"));
		assertFalse(WindowManager.isVisible(CiaGuide.class.getName()));

		String hint = game.getString(R.string.guide_relocate);
		// A hint shows while it has been dismissed fewer than two times.
		for (int i = 0; i < 2; i++) {
			CiaGuide.show(Game.Character.ALEX, hint);
			assertTrue(WindowManager.isVisible(CiaGuide.class.getName()));
			CiaGuide.close();
		}
		CiaGuide.show(Game.Character.ALEX, hint);
		// After two dismissals, a normal `show` is ignored.
		assertFalse(WindowManager.isVisible(CiaGuide.class.getName()));
		CiaGuide.showForced(Game.Character.ALEX, hint);
		// `showForced` shows the hint regardless of earlier dismissals.
		assertTrue(WindowManager.isVisible(CiaGuide.class.getName()));
	}
}
