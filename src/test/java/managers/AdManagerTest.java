package managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldarix.isoengine.R;
import com.supersonicads.sdk.SupersonicAds;
import com.tapjoy.TapjoyConnect;

import data.Database;

import definitions.VideoAdReward;

import engine.GameActivity;

import game.Game;
import game.GameAlarm;
import game.GameState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * AdManager against the ad stand-ins, with the keys of res/values/ads.xml: the offer wall that
 * the API order and the sale flag choose, and videos that credit their reward.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Game game = Robolectric.buildActivity(Game.class).get();
		GameActivity.instance = game;
		GameActivity.init(new GameAlarm(), game.getPackageName(), GameActivity.Platform.GOOGLE_PLAY, "1.0", false, false);
		GameActivity.game_2 = game;
		GameActivity.dcm = new DataManager();
		Database.setContext(game);
		GameActivity.dcm.init(game);
		GameState.init();
		// the server's Tapjoy currency registers the Tapjoy offer wall
		GameActivity.dcm.setApiProperty("tapjoyCurrencyId", "gold");
		AdManager.init();
	}

	@Test
	public void offerwallFollowsTheApiOrder() {
		// no order from the server: GetJar, SSA, TapJoy
		assertEquals(AdManager.Offerwall.GETJAR, AdManager.getOfferwall());
		GameActivity.dcm.setApiProperty("activeOfferwalls", "TapJoy|SSA");
		assertEquals(AdManager.Offerwall.TAPJOY, AdManager.getOfferwall());
		assertEquals(R.drawable.icon_offerwall_tapjoy, AdManager.getOfferwallImageResourceId());
		GameActivity.dcm.setApiProperty("activeOfferwalls", "ssa|GetJar");
		assertEquals(AdManager.Offerwall.SSA, AdManager.getOfferwall());
		// none of the named walls is registered
		GameActivity.dcm.setApiProperty("activeOfferwalls", "Appia");
		assertNull(AdManager.getOfferwall());
		assertEquals(R.drawable.transparent, AdManager.getOfferwallImageResourceId());
	}

	@Test
	public void offerwallSaleShowsTheSaleWall() {
		SuperSonicAdsManager.showOfferwall();
		assertTrue(logged("SupersonicAds", "application key " + GameActivity.string("SUPERSONICADS_APPLICATION_KEY")));

		GameActivity.dcm.setApiProperty("sale.offerwall", String.valueOf(System.currentTimeMillis() + 3600 * 1000));
		AdManager.init();
		SuperSonicAdsManager.showOfferwall();
		assertTrue(logged("SupersonicAds", "application key " + GameActivity.string("SUPERSONICADS_SALE_APPLICATION_KEY")));
	}

	/**
	 * The first video watched also reaches the video reward's first level, which pays its gold.
	 */
	@Test
	public void watchedIncentivisedVideosCreditGold() {
		long gold = GameState.getAmountGold();
		long watched = VideoAdReward.get().getCurrentValue();
		assertTrue(AdManager.isIncentivisedVideoAvailable());

		// SSA first; while its video plays, TapJoy has the next one
		assertTrue(AdManager.showIncentivisedVideo());
		assertTrue(AdManager.showIncentivisedVideo());
		assertTrue(logged("GoogleAnalytics", "Show SuperSonicAds Video"));
		assertTrue(logged("GoogleAnalytics", "Show TapJoy Video"));
		assertEquals(gold, GameState.getAmountGold());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gold + SupersonicAds.VIDEO_CREDITS + TapjoyConnect.VIDEO_AMOUNT + VideoAdReward.get().getGoldReward(0), GameState.getAmountGold());
		assertEquals(watched + 2, VideoAdReward.get().getCurrentValue());
		assertTrue(AdManager.isIncentivisedVideoAvailable());
	}

	@Test
	public void watchedVungleVideoCountsForTheVideoReward() {
		long gold = GameState.getAmountGold();
		long watched = VideoAdReward.get().getCurrentValue();
		assertTrue(AdManager.isNonIncentivisedVideoAvailable());

		AdManager.showNonIncentivisedVideo();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(watched + 1, VideoAdReward.get().getCurrentValue());
		assertEquals(gold + VideoAdReward.get().getGoldReward(0), GameState.getAmountGold());
	}

	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) return true;
		}
		return false;
	}
}
