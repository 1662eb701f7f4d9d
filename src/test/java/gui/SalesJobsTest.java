/*
 * Drives the shop and the notices through the running game and checks what is credited and which
 * store pages open. A small in-app billing service is bound in place of the Play store, so that
 * the game's buy request reaches it and the test can hand back a paid purchase through
 * onActivityResult. Each test starts from preset game-state values; await blocks until the next
 * notice window is open, and closing it lets the following one appear. After each test the
 * launcher stops and the notices are reset, so no notice carries over into the next test.
 */
package gui;

import static game.Launcher.await;
import static game.Launcher.item;
import static game.Launcher.preset;
import static game.Launcher.resetNotices;
import static game.Launcher.set;
import static game.Launcher.text;
import static game.Launcher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.soldarix.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.Launcher;

import gui.component.TwoWayGridView;

import java.util.ArrayList;
import java.util.Arrays;

import managers.ApiManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Purchases and sales and promotions, from the start as a player meets them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SalesJobsTest {

	/**
	 * The request code the game is expected to send with its buy intent; compared with the
	 * intent-sender request it launched.
	 */
	private static final int RC_BUY = 134135516;

	@After
	public void stop() throws Exception {
		Launcher.stop();
		resetNotices();
	}

	/**
	 * For tests only: a Play store where the buyer pays. A purchase stays owned until consumed.
	 */
	static class PaidStore extends IInAppBillingService.Stub {
		/**
		 * JSON purchases paid and not yet consumed, in order of payment; getPurchases reports them
		 * and consumePurchase removes them.
		 */
		final ArrayList<String> owned = new ArrayList<String>();
		/**
		 * The sku of the last getBuyIntent call, so the test can check which pack the tile asked
		 * for.
		 */
		String asked;

		/** A purchase as Play hands it over, paid. */
		String pay(String sku) throws Exception {
			// The order id counts the pending purchases, so the first is "GPA.0"; the token is the
			// sku plus ".token", e.g. "diamonds_50.token", which is what consumePurchase looks
			// for.
			String purchase = new JSONObject().put("productId", sku).put("orderId", "GPA." + owned.size()).put("purchaseToken", sku + ".token").toString();
			owned.add(purchase);
			return purchase;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			asked = sku;
			Bundle bundle = new Bundle();
			// Response code 0 is billing's OK, so the game goes on to launch the intent; an empty
			// immutable PendingIntent is enough for Robolectric to record the launch.
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			// A copy, so the caller's list is not changed when a purchase is consumed.
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned));
			return bundle;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			for (String purchase : owned)
				if (purchase.contains("\"" + purchaseToken + "\"")) {
					// Removing inside the for-each is fine only because the method returns at
					// once; going on would throw ConcurrentModificationException.
					owned.remove(purchase);
					return 0;
				}
			// Nonzero when no owned purchase has that token.
			return 8;
		}
	}

	@Test
	public void aDiamondPackIsCreditedOncePaidAndGetJarAnswersUnpaid() throws Exception {
		preset("tutorialStep", "9", "tutorialIsFinished", "1");
		PaidStore play = new PaidStore();
		// Any bind to the Play billing action is answered with this store, so the game's service
		// connection gets it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), new ComponentName("com.android.vending", "Billing"), play);
		Game game = Launcher.start();
		View hud = game.findViewById(R.id.quests).getRootView();
		view(await(SaleNotification.class), R.id.close).performClick();
		Launcher.idle(500);

		// the diamonds plus opens the bank; its second tile is the smallest pack, after the offer wall
		hud.findViewById(R.id.diamonds).performClick();
		TwoWayGridView grid = (TwoWayGridView) view(await(ShopMenu.class), R.id.grid);
		long diamonds = GameState.getAmountDiamonds();
		// Tile 0 is the offer wall, so tile 1 is the first diamond pack. Nothing is credited at
		// the request, only on Play's answer.
		item(grid, 1).performClick();
		assertEquals("diamonds_50", play.asked);
		assertEquals(RC_BUY, shadowOf(game).getLastIntentSenderRequest().requestCode);
		assertEquals(diamonds, GameState.getAmountDiamonds());

		// Play answers with the paid order: 50 diamonds and a thank-you, and the order is consumed
		shadowOf(game).callOnActivityResult(RC_BUY, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", play.pay("diamonds_50")));
		MoneyReceived thanks = await(MoneyReceived.class);
		assertEquals(diamonds + 50, GameState.getAmountDiamonds());
		assertTrue(play.owned.isEmpty());
		// The server sees the buy intent first, then the purchase, each with the user key and sku.
		assertEquals(Arrays.asList("purchase/intent " + game.getUserKey() + " diamonds_50", "purchase " + game.getUserKey() + " diamonds_50"), Launcher.server.getPurchases());
		game.findViewByName(thanks.getView(), "button").performClick();

		// the offer wall tile opens GetJar's options; GetJar's stand-in never pays
		item(grid, 0).performClick();
		ListView options = (ListView) game.findViewByName(await(GetJarPurchaseOptions.class).getView(), "list");
		// The row's view is built from the adapter because the list is not laid out in the test.
		options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
		Launcher.idle(500);
		assertFalse(GetJarPurchaseOptions.isOpen());
		assertEquals(diamonds + 50, GameState.getAmountDiamonds());
		// Still two server entries and the same diamonds: the GetJar option credits nothing.
		assertEquals(2, Launcher.server.getPurchases().size());
	}

	@Test
	public void salesAndPromotionsAppearInTurn() throws Exception {
		// level 16, 45 minutes played in all and 5 in this session, the daily reward not yet due
		preset("tutorialStep", "9", "tutorialIsFinished", "1", "xp", "54050", "reward_MINUTES_PLAYED", "45", "DAILY_REWARD_NEXT_TIMESTAMP", String.valueOf(F.getYYYYMMDDHHSS(3600)));
		set(GameActivity.class, "startTime", System.currentTimeMillis() - 5 * 60000);
		Game game = Launcher.start();
		View hud = game.findViewById(R.id.quests).getRootView();
		// A sale of hotel6 is started on the server; the next API call is forced to the server so
		// that the game receives it.
		Launcher.server.startSale("item.hotel6", 600);
		ApiManager.forceNextApiCallToServer();

		// the first private sale, three days long, also on the HUD
		SaleNotification sale = await(SaleNotification.class);
		assertEquals(game.getString(R.string.long_private_sale_description), text(sale, R.id.text1));
		Launcher.idle(1200);
		assertEquals(View.VISIBLE, hud.findViewById(R.id.sale_timeleft).getVisibility());
		// The three-day sale has just begun, so the HUD counter rounds down to 2d 23h.
		assertEquals("2d 23h", ((TextView) hud.findViewById(R.id.sale_timeleft)).getText().toString());
		view(sale, R.id.button).performClick();
		ShopMenu shop = await(ShopMenu.class);
		assertEquals(ShopMenu.Type.SHOP, ShopMenu.getActiveType());
		view(shop, R.id.close_shopmenu).performClick();

		// the item on sale opens its construction option
		ItemSaleNotification items = await(ItemSaleNotification.class);
		((ViewGroup) view(items, R.id.items)).getChildAt(0).performClick();
		ConstructionOption option = await(ConstructionOption.class);
		assertEquals(ObjectDefinition.getProperty("hotel6", "name"), text(option, R.id.building_name));
		view(option, R.id.button_cancel).performClick();
		view(items, R.id.close).performClick();

		// rate the game, the promoted game and more games open the store
		game.findViewByName(await(RateGame.class).getView(), "button_ok").performClick();
		// getNextStartedActivity takes each started activity in turn, so every assertion checks
		// only the store page its own click opened.
		assertEquals("market://details?id=" + game.getPackageName(), shadowOf(game).getNextStartedActivity().getDataString());
		SparkSocPromo promo = await(SparkSocPromo.class);
		game.findViewByName(promo.getView(), "button_ok").performClick();
		assertTrue(shadowOf(game).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example.harbour&referrer="));
		game.findViewByName(promo.getView(), "button_cancel").performClick();
		GridView games = (GridView) game.findViewByName(await(SparkSocGames.class).getView(), "grid");
		assertEquals(2, games.getAdapter().getCount());
		// Index 1 is the second of the two promoted games; its download button opens that game's
		// store page.
		game.findViewByName(games.getAdapter().getView(1, null, games), "download").performClick();
		assertTrue(shadowOf(game).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example.railway&"));

		// the offer-wall dialog's yes opens the offer wall
		game.findViewByName(await(OfferwallDialog.class).getView(), "button_yes").performClick();
		await(GetJarPurchaseOptions.class);
	}
}
