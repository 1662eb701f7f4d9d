package managers;

import android.content.Context;
import android.text.TextUtils;

import com.soldarix.isoengine.R;

import common.F;

import data.DataCollection;

import engine.GameActivity;

import gui.ErrorMessage;
import gui.MoneyReceived;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import objects.PricePoint;

/**
 * Client of the game's backend at the API_URL string. Every call is a form post that answers in
 * properties format. The API properties and price points it fetches are kept in the dcm, and the
 * getters answer from there; a sale property holds the time its sale ends, in milliseconds.
 */
public class ApiManager {

	private static final String TAG = "ApiManager";

	// The API properties and price points are fetched again at most every 15 minutes
	private static final long API_CALL_INTERVAL_MILLIS = 15*60*1000;

	private static long lastApiCall = 0;
	private static boolean forceNextApiCall = false;
	private static long privateSaleEnd = 0;

	public static boolean isPayingUser() {
		return getApiProperty("payingUser").equals("1");
	}

	public static boolean isOfferwallSale() { return isSale("offerwall"); }

	public static boolean isDiamondsSale() { return isSale("diamonds"); }

	public static boolean isGoldSale() { return isSale("gold"); }

	public static boolean isCashSale() { return isSale("cash"); }

	public static boolean isExpansionSale() { return isSale("expansion"); }

	public static boolean isSocialBonusActive() { return isSale("social"); }

	/**
	 * True while the server runs a sale of diamonds, gold, cash or the offerwall.
	 */
	public static boolean saleAvailable() {
		return isDiamondsSale() || isGoldSale() || isCashSale() || isOfferwallSale();
	}

	public static void activatePrivateSale(long seconds) {
		privateSaleEnd = System.currentTimeMillis() + seconds*1000;
	}

	public static boolean isPrivateSale() {
		return privateSaleEnd > System.currentTimeMillis();
	}

	/**
	 * Time left of the sale the HUD shows: the private sale first, then cash, gold, offerwall and
	 * diamonds.
	 */
	public static long saleSecondsLeft() {
		long end = isPrivateSale() ? privateSaleEnd : 0;
		String[] sales = { "cash", "gold", "offerwall", "diamonds" };
		for (int i = 0; end == 0 && i < sales.length; i++) {
			if (isSale(sales[i])) end = saleEnd(sales[i]);
		}
		return Math.max(0, (end - System.currentTimeMillis()) / 1000);
	}

	public static String saleTimeLeft() {
		return F.timeFormat(saleSecondsLeft());
	}

	public static boolean isItemSale() {
		return getItemsOnSale().size() > 0;
	}

	public static boolean isItemOnSale(String key) {
		return isSale("item." + key);
	}

	public static ArrayList<String> getItemsOnSale() {
		update();
		ArrayList<String> result = new ArrayList<String>();
		for (DataCollection.Record record : GameActivity.dcm.getApiData().getAllRecords()) {
			if (record.getId().startsWith("sale.item.") && F.toLong(record.getValue("value"), 0) > System.currentTimeMillis())
				result.add(record.getId().substring("sale.item.".length()));
		}
		return result;
	}

	/**
	 * The price points that give no gold: diamonds and cash packs. A fresh list on every call.
	 */
	public static ArrayList<PricePoint> getPricePoints() {
		update();
		ArrayList<PricePoint> result = new ArrayList<PricePoint>();
		for (PricePoint pp : GameActivity.dcm.getPricePoints()) {
			if (pp.goldAmount == 0) result.add(pp);
		}
		return result;
	}

	/**
	 * The gold price points, which the shop does not list.
	 */
	public static ArrayList<PricePoint> getGoldRewardPricePoints() {
		update();
		ArrayList<PricePoint> result = new ArrayList<PricePoint>();
		for (PricePoint pp : GameActivity.dcm.getPricePoints()) {
			if (pp.goldAmount > 0) result.add(pp);
		}
		return result;
	}

	/**
	 * The diamond packs by amount; during a diamonds or private sale the sale packs, else the
	 * others.
	 */
	public static ArrayList<PricePoint> getPricePointsDiamonds() {
		boolean sale = isDiamondsSale() || isPrivateSale();
		ArrayList<PricePoint> result = new ArrayList<PricePoint>();
		for (PricePoint pp : getPricePoints()) {
			if (pp.diamondsAmount > 0 && pp.name.endsWith(PricePoint.PRICEPOINT_SALE_SUFFIX) == sale) result.add(pp);
		}
		Collections.sort(result, new Comparator<PricePoint>() {
			public int compare(PricePoint pp1, PricePoint pp2) {
				return pp1.diamondsAmount - pp2.diamondsAmount;
			}
		});
		return result;
	}

	public static PricePoint getCheapestDiamondsPricePoint() {
		PricePoint result = null;
		for (PricePoint pp : getPricePoints()) {
			if (pp.diamondsAmount > 0 && !pp.name.endsWith(PricePoint.PRICEPOINT_SALE_SUFFIX) && (result == null || F.toDouble(pp.dollarPrice, 0) < F.toDouble(result.dollarPrice, 0))) result = pp;
		}
		return result;
	}

	public static PricePoint getCheapestGoldPricePoint() {
		PricePoint result = null;
		for (PricePoint pp : getGoldRewardPricePoints()) {
			if (!pp.name.endsWith(PricePoint.PRICEPOINT_SALE_SUFFIX) && (result == null || F.toDouble(pp.dollarPrice, 0) < F.toDouble(result.dollarPrice, 0))) result = pp;
		}
		return result;
	}

	public static boolean useEuroAsCurrency() {
		return getApiProperty("useEuro").equals("1");
	}

	public static String getTapjoyCurrencyId(Context context) {
		return getApiProperty("tapjoyCurrencyId");
	}

	public static void forceNextApiCallToServer() {
		forceNextApiCall = true;
	}

	public static void purchaseIntent(Context context, String sku) {
		HashMap<String, String> params = params();
		params.put("sku", sku);
		call(context, "purchase/intent", params);
	}

	/**
	 * The server then counts the player as paying, which the next API call brings back.
	 */
	public static void purchaseSuccess(Context context, String sku) {
		HashMap<String, String> params = params();
		params.put("sku", sku);
		call(context, "purchase", params);
		forceNextApiCall = true;
	}

	public static void purchaseSuccessGetJar(Context context, int getJarGoldPrice) {
		HashMap<String, String> params = params();
		params.put("gold", String.valueOf(getJarGoldPrice));
		call(context, "purchase/getjar", params);
		forceNextApiCall = true;
	}

	public static void setFacebookId(Context context, String fbId) {
		HashMap<String, String> params = params();
		params.put("fbid", fbId);
		call(context, "facebook", params);
	}

	/**
	 * The level of each friend who plays, by Facebook id. Without an answer, the levels already
	 * known.
	 */
	public static Map<String, Integer> checkFriends(Context context, String myFbId, List<String> friendFbIds) {
		HashMap<String, String> params = params();
		params.put("fbid", myFbId);
		params.put("friends", TextUtils.join(",", friendFbIds));
		Properties props = call(context, "friends", params);
		if (props == null) return new HashMap<String, Integer>(FacebookManager.instance.levelMap);

		Map<String, Integer> result = new HashMap<String, Integer>();
		for (String id : props.stringPropertyNames()) {
			result.put(id, F.toInt(props.getProperty(id), 1));
		}
		return result;
	}

	public static boolean checkIfFriendExists(String fbId) {
		return FacebookManager.getLevel(fbId) != null;
	}

	/**
	 * The server pushes the gift to the friend's device.
	 */
	public static boolean sendGift(Context context, String toFbId, String fromFbId, String fromName, String gift) {
		HashMap<String, String> params = params();
		params.put("to", toFbId);
		params.put("fbid", fromFbId);
		params.put("name", fromName);
		params.put("gift", gift);
		return call(context, "gift", params) != null;
	}

	public static boolean sendMessage(Context context, String toFbId, String fromFbId, String fromName, String text) {
		HashMap<String, String> params = params();
		params.put("to", toFbId);
		params.put("fbid", fromFbId);
		params.put("name", fromName);
		params.put("message", text);
		return call(context, "message", params) != null;
	}

	/**
	 * A friend code or a gift code. The reward is credited and shown; a refused code shows why.
	 */
	public static boolean getRedeemCodeReward(Context context, String code) {
		HashMap<String, String> params = params();
		params.put("code", code);
		Properties props = call(context, "redeem", params);
		if (props == null) {
			ErrorMessage.show(context.getResources().getString(R.string.social_code_error));
			return false;
		}
		String error = props.getProperty("error");
		if (error != null) {
			ErrorMessage.show(GameActivity.string(context, "social_code_" + error));
			return false;
		}
		MoneyReceived.show(context.getResources().getString(R.string.social_giftcode_accepted), F.toLong(props.getProperty("cash"), 0), F.toLong(props.getProperty("gold"), 0), F.toLong(props.getProperty("diamonds"), 0));
		return true;
	}

	private static boolean isSale(String name) {
		return saleEnd(name) > System.currentTimeMillis();
	}

	private static long saleEnd(String name) {
		return F.toLong(getApiProperty("sale." + name), 0);
	}

	private static String getApiProperty(String property) {
		update();
		return GameActivity.dcm.getApiProperty(property, "");
	}

	/**
	 * Sends the game state and fetches the API properties, the userKey and the price points, unless
	 * that was done less than API_CALL_INTERVAL_MILLIS ago and no call forced it.
	 */
	public static synchronized void update() {
		long now = System.currentTimeMillis();
		if (!forceNextApiCall && lastApiCall > 0 && now - lastApiCall < API_CALL_INTERVAL_MILLIS) return;
		forceNextApiCall = false;
		lastApiCall = now;

		HashMap<String, String> params = new HashMap<String, String>();
		if (GameActivity.game != null && GameActivity.isLoadingCompleted()) params.putAll(GameActivity.game.getGameStateAsHashMap());
		params.put("userKey", GameActivity.dcm.getGameStateProperty("userKey", ""));
		params.put("fbid", FacebookManager.getFacebookId());
		params.put("regId", GameActivity.dcm.getGameStateProperty(GCMManager.PROPERTY_GCM_REGISTRATION_ID, ""));
		params.put("referrer", GameActivity.dcm.getGameStateProperty("INSTALL_REFERRER", ""));
		params.put("country", Locale.getDefault().getCountry());

		Context context = DataCollectionManager.getContext();
		Properties props = call(context, "api", params);
		if (props == null) return;
		if (props.getProperty("userKey") != null) GameActivity.dcm.setGameStateProperty("userKey", props.getProperty("userKey"));
		GameActivity.dcm.saveApiProperties(props);
		if (params.containsKey("island")) GameActivity.game.islandSaved();

		Properties pricepoints = call(context, "pricepoints", params());
		if (pricepoints != null) GameActivity.dcm.savePricePoints(pricepoints);
	}

	/**
	 * The player's userKey, which the first API call brings.
	 */
	private static HashMap<String, String> params() {
		update();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userKey", GameActivity.dcm.getGameStateProperty("userKey", ""));
		return params;
	}

	/**
	 * Null when the server cannot be reached or refuses the call.
	 */
	private static Properties call(Context context, String path, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(GameActivity.string(context, "API_URL") + path).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			Properties result = null;
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				result = new Properties();
				result.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} else {
				F.debug(TAG, path + ": " + connection.getResponseCode());
			}
			connection.disconnect();
			return result;
		} catch (Exception e) {
			F.debug(TAG, path + ": " + e);
			return null;
		}
	}
}
