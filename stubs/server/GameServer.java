// Stand-in for the game's backend (API_URL and ERROR_API_URL): players, sales, price points, purchases, friends, gifts, messages and redeem codes, kept in memory.
package server;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Listens on the address of the game's API_URL string. Calls are form posts answered in properties
 * format; a refused call answers with an HTTP error. A gift or message for a friend is pushed to
 * the friend's registration id: a broadcast to the game's GCM receiver when it is the id that this
 * device registered, else kept (getPushes) for the friend's device.
 *
 * Settings (a properties file):
 *   api.KEY=VALUE              an API property handed to every player
 *   sale.NAME.hours=N          a sale running for N hours from the start (NAME: diamonds, gold,
 *                              cash, offerwall, expansion, social, item.OBJECTKEY)
 *   pp.KEY=VALUE               the price points, as ApiManager stores them (ID.name=SKU, SKU.dollar,
 *                              SKU.euro, SKU.cash_value, SKU.gold_value, SKU.diamonds_value)
 *   player.FBID.level=N        a player linked to that Facebook id
 *   player.FBID.regId=ID       and the registration id of their device
 *   code.CODE=CASH,GOLD,DIAMONDS   a gift code and its reward
 *   friendcode.reward=CASH,GOLD,DIAMONDS   the reward for a friend's code (their userKey)
 *   app.PACKAGE=NAME           one of the studio's other apps
 */
public class GameServer implements HttpHandler {

	private static final String PUSH_ACTION = "com.google.android.c2dm.intent.RECEIVE";
	private static final List<String> EURO_COUNTRIES = Arrays.asList("AT", "BE", "CY", "DE", "EE", "ES", "FI", "FR", "GR", "HR", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PT", "SI", "SK");
	private static final String KEY_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private static class Player {
		String userKey;
		String fbid = "";
		String regId = "";
		String level = "1";
		boolean paying = false;
		boolean usedFriendCode = false;
		Set<String> usedCodes = new HashSet<String>();
	}

	private final Context device;
	private final String address;
	private final Properties settings;
	private final Random random = new SecureRandom();
	private HttpServer http;

	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, Long> sales = new HashMap<String, Long>();
	private final List<String> purchases = new ArrayList<String>();
	private final List<String> errors = new ArrayList<String>();
	private final List<String> pushes = new ArrayList<String>();
	private String deviceRegId = "";

	public GameServer(Context device, String address, Properties settings) {
		this.device = device;
		this.address = address.endsWith("/") ? address : address + "/";
		this.settings = settings;
		long now = System.currentTimeMillis();
		for (String key : settings.stringPropertyNames()) {
			String value = settings.getProperty(key);
			if (key.startsWith("sale.") && key.endsWith(".hours")) {
				sales.put(key.substring(5, key.length() - 6), now + (long) (Double.parseDouble(value) * 3600000));
			} else if (key.startsWith("player.") && key.endsWith(".level")) {
				Player player = newPlayer();
				player.fbid = key.substring(7, key.length() - 6);
				player.level = value;
				player.regId = settings.getProperty("player." + player.fbid + ".regId", "");
			}
		}
	}

	public static Properties loadSettings(File file) throws IOException {
		Properties settings = new Properties();
		InputStream in = new FileInputStream(file);
		settings.load(new InputStreamReader(in, "UTF-8"));
		in.close();
		return settings;
	}

	/**
	 * Starts listening on the host and port of the address.
	 */
	public void start() throws IOException {
		URI uri = URI.create(address);
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		http.createContext("/", this);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * Starts (or with 0 seconds ends) a sale from now on.
	 */
	public synchronized void startSale(String name, long seconds) {
		sales.put(name, System.currentTimeMillis() + seconds * 1000);
	}

	public synchronized List<String> getPurchases() {
		return new ArrayList<String>(purchases);
	}

	/**
	 * The pushes for other devices: "REGID KIND VALUE from FBID".
	 */
	public synchronized List<String> getPushes() {
		return new ArrayList<String>(pushes);
	}

	public synchronized List<String> getErrors() {
		return new ArrayList<String>(errors);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		String contentType = "text/plain; charset=utf-8";
		if (path.startsWith("/image/")) {
			// /image/PACKAGE/icon.png or banner.png: one colour per app
			String[] parts = path.split("/");
			boolean icon = parts[parts.length - 1].equals("icon.png");
			body = png(icon ? 96 : 600, icon ? 96 : 300, parts[2].hashCode() & 0xffffff);
			contentType = "image/png";
		} else {
			Properties answer = new Properties();
			status = answer(path, readForm(exchange), answer);
			StringWriter text = new StringWriter();
			answer.store(text, null);
			body = text.toString().getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private int answer(String path, Map<String, String> params, Properties answer) {
		long now = System.currentTimeMillis();
		if (path.equals("/error")) {
			errors.add(params.get("stacktrace"));
			return 200;
		}
		if (path.equals("/pricepoints")) {
			for (String key : settings.stringPropertyNames()) {
				if (key.startsWith("pp.")) answer.setProperty(key.substring(3), settings.getProperty(key));
			}
			return 200;
		}

		Player player = players.get(value(params, "userKey"));
		if (path.equals("/api")) {
			// a new device of a Facebook player is linked to their account
			if (player == null) player = playerWithFacebookId(value(params, "fbid"));
			if (player == null) player = newPlayer();
			if (params.containsKey("level")) player.level = params.get("level");
			if (value(params, "fbid").length() > 0) player.fbid = params.get("fbid");
			if (value(params, "regId").length() > 0) player.regId = deviceRegId = params.get("regId");

			answer.setProperty("userKey", player.userKey);
			answer.setProperty("payingUser", player.paying ? "1" : "0");
			answer.setProperty("useEuro", EURO_COUNTRIES.contains(value(params, "country")) ? "1" : "0");
			for (Map.Entry<String, Long> sale : sales.entrySet()) {
				if (sale.getValue() > now) answer.setProperty("sale." + sale.getKey(), String.valueOf(sale.getValue()));
			}
			String apps = "";
			for (String key : settings.stringPropertyNames()) {
				if (key.startsWith("api.")) {
					answer.setProperty(key.substring(4), settings.getProperty(key));
				} else if (key.startsWith("app.")) {
					String packageName = key.substring(4);
					apps += (apps.length() > 0 ? "," : "") + packageName;
					answer.setProperty(key + ".name", settings.getProperty(key));
					answer.setProperty(key + ".icon", address + "image/" + packageName + "/icon.png");
					answer.setProperty(key + ".image", address + "image/" + packageName + "/banner.png");
				}
			}
			answer.setProperty("apps", apps);
			return 200;
		}

		if (player == null) return 403;
		if (path.equals("/facebook")) {
			player.fbid = value(params, "fbid");
		} else if (path.equals("/friends")) {
			if (value(params, "fbid").length() > 0) player.fbid = params.get("fbid");
			for (String id : value(params, "friends").split(",")) {
				Player friend = playerWithFacebookId(id);
				if (friend != null && friend != player) answer.setProperty(id, friend.level);
			}
		} else if (path.equals("/gift") || path.equals("/message")) {
			String kind = path.substring(1);
			Player friend = playerWithFacebookId(value(params, "to"));
			if (friend == null || friend.regId.length() == 0 || value(params, kind).length() == 0) return 404;
			push(friend, value(params, "fbid"), value(params, "name"), kind, params.get(kind));
		} else if (path.equals("/redeem")) {
			redeem(player, value(params, "code").trim().toUpperCase(), answer);
		} else if (path.equals("/purchase/intent") || path.equals("/purchase") || path.equals("/purchase/getjar")) {
			purchases.add(path.substring(1) + " " + player.userKey + " " + value(params, path.endsWith("getjar") ? "gold" : "sku"));
			if (path.equals("/purchase")) player.paying = true;
		} else {
			return 404;
		}
		return 200;
	}

	/**
	 * A player may redeem each gift code once and one friend's code (not their own).
	 */
	private void redeem(Player player, String code, Properties answer) {
		String reward = null;
		Player friend = players.get(code);
		if (friend == player) {
			answer.setProperty("error", "error_own_friendcode");
		} else if (friend != null) {
			if (player.usedFriendCode) {
				answer.setProperty("error", "already_used_friendcode");
			} else {
				player.usedFriendCode = true;
				reward = settings.getProperty("friendcode.reward", "0,0,0");
			}
		} else if (settings.containsKey("code." + code)) {
			if (!player.usedCodes.add(code)) {
				answer.setProperty("error", "already_used_giftcode");
			} else {
				reward = settings.getProperty("code." + code);
			}
		} else {
			answer.setProperty("error", "unknown");
		}
		if (reward != null) {
			String[] amounts = reward.split(",");
			answer.setProperty("cash", amounts[0].trim());
			answer.setProperty("gold", amounts[1].trim());
			answer.setProperty("diamonds", amounts[2].trim());
		}
	}

	/**
	 * Only a push to the registration id that this device registered is a broadcast to the game.
	 */
	private void push(Player friend, String fbid, String name, String kind, String value) {
		if (!friend.regId.equals(deviceRegId)) {
			pushes.add(friend.regId + " " + kind + " " + value + " from " + fbid);
			return;
		}
		Intent intent = new Intent(PUSH_ACTION);
		intent.setPackage(device.getPackageName());
		intent.addCategory(device.getPackageName());
		intent.putExtra("fbid", fbid);
		intent.putExtra("name", name);
		intent.putExtra(kind, value);
		device.sendBroadcast(intent);
	}

	private Player newPlayer() {
		Player player = new Player();
		do {
			StringBuilder key = new StringBuilder();
			for (int i = 0; i < 6; i++) key.append(KEY_CHARACTERS.charAt(random.nextInt(KEY_CHARACTERS.length())));
			player.userKey = key.toString();
		} while (players.containsKey(player.userKey));
		players.put(player.userKey, player);
		return player;
	}

	private Player playerWithFacebookId(String fbid) {
		for (Player player : players.values()) {
			if (fbid.length() > 0 && player.fbid.equals(fbid)) return player;
		}
		return null;
	}

	private static String value(Map<String, String> params, String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	/**
	 * A PNG of one colour.
	 */
	private static byte[] png(int width, int height, int rgb) throws IOException {
		byte[] row = new byte[1 + width * 3];
		for (int x = 0; x < width; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < height; y++) z.write(row);
		z.close();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes("US-ASCII");
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
