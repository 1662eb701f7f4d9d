package managers;

import static game.Launcher.idle;
import static game.Launcher.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldarix.isoengine.R;
import com.supersonicads.sdk.SupersonicAds;
import com.tapjoy.TapjoyConnect;

import definitions.VideoAdReward;

import engine.GameActivity;

import game.GameState;

import objects.TestIsland;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		TestIsland.load();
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

		idle();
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
		idle();
		assertEquals(watched + 1, VideoAdReward.get().getCurrentValue());
		assertEquals(gold + VideoAdReward.get().getGoldReward(0), GameState.getAmountGold());
	}
}
