package gui;

import static game.Launcher.set;
import static game.Launcher.tap;
import static game.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;
import engine.IsometricGame;

import game.Game;
import game.GameState;
import game.Launcher;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;

import managers.ApiManager;
import managers.FacebookManager;
import managers.WindowManager;

import objects.Icon;
import objects.TestIsland;
import objects.TrafficTower;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vehicles.Airplane;
import vehicles.FriendAirplane;

/**
 * The social windows from the start, as a player runs them against the Facebook and game-server
 * stand-ins: the Facebook account and the social hub, friends, messages and gifts.
 * The friends who play are those of stubs/server/gameserver.properties; the server keeps
 * what is sent to a friend's device, and pushes here what a friend's device sends to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
	private Game game;

	@After
	public void stop() throws Exception {
		Launcher.stop();
		set(FacebookManager.class, "ENABLED", true);
	}

	/** The view of the topmost window that has one of that name (a guide's cloud may lie above). */
	private View view(String name) {
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		for (int i = content.getChildCount() - 1; i >= 0; i--) {
			View view = game.findViewByName(content.getChildAt(i), name);
			if (view != null) return view;
		}
		return null;
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	private void click(String name) throws Exception {
		assertTrue(name, view(name).performClick());
		Launcher.idle(0);
	}

	/** Closes what popped up meanwhile (tutorial, notices) and taps a HUD button. */
	private void hud(int button) throws Exception {
		WindowManager.closeAll();
		game.findViewById(button).performClick();
		Launcher.idle(0);
	}

	/** A list of the window on top, laid out with its rows. */
	private ListView list(String name) {
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		View window = content.getChildAt(content.getChildCount() - 1);
		window.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 800, 1600);
		return (ListView) game.findViewByName(window, name);
	}

	private View row(ListView list, int row, String name) {
		return game.findViewByName(list.getChildAt(row), name);
	}

	private String rowText(ListView list, int row, String name) {
		return ((TextView) row(list, row, name)).getText().toString();
	}

	private void rowClick(ListView list, int row, String name) throws Exception {
		assertTrue(name, row(list, row, name).performClick());
		Launcher.idle(0);
	}

	/** A call to the game server from a friend's device; the answer. */
	private static Properties post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(GameActivity.string("API_URL") + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		Properties answer = new Properties();
		answer.load(connection.getInputStream());
		return answer;
	}

	private void login() throws Exception {
		hud(R.id.button_facebook);
		click("login_button");
		WindowManager.closeAll();
	}

	/** From the tower's guest flights to the window that sends a plane to a friend. */
	private ListView planeToFriend() throws Exception {
		Icon icon = TrafficTower.get().getIcon();
		WindowManager.closeAll();
		tap(game, icon);
		assertTrue(GuestFlightList.isOpen());
		click("send_plane_to_facebook_friend");
		assertTrue(PlaneToFriend.isOpen());
		Launcher.idle(0);
		return list("friends_list");
	}

	@Test
	public void facebookAccountAndSocialHub() throws Exception {
		game = Launcher.start();
		View facebookMark = game.findViewById(R.id.facebook_exclamationmark);
		waitFor("the HUD asks for Facebook", () -> facebookMark.getVisibility() == View.VISIBLE);

		// the status, signed out
		hud(R.id.button_facebook);
		assertTrue(FacebookStatus.isOpen());
		assertFalse(FacebookManager.isLoggedIn());
		click("close");

		// the hub with the friend code; friends need a login, which then shows the account
		hud(R.id.button_social);
		assertTrue(NewSocialOptions.isOpen());
		assertEquals(game.getString(R.string.social_your_friendcode) + " " + GameActivity.dcm.getGameStateProperty("userKey", "?"), text("friendcode"));
		click("option_friends");
		assertTrue(FacebookLoginPopup.isOpen());
		click("login_button");
		assertFalse(FacebookLoginPopup.isOpen());
		assertTrue(FacebookManager.isLoggedIn());
		assertTrue(FacebookStatus.isOpen());
		assertEquals(GameActivity.string("FACEBOOK_PLAYER_NAME"), text("name_text"));
		click("close");
		waitFor("the HUD's Facebook mark goes", () -> facebookMark.getVisibility() == View.GONE);

		// redeem: an empty code is refused, a gift code credited
		click("option_redeem");
		assertTrue(NewSocialRedeem.isOpen());
		click("redeem_code_button");
		assertEquals(GameActivity.string("social_empty_code"), text("errormessage"));
		click("close_error");
		long diamonds = game.getAmountDiamonds();
		((EditText) view("redeem_code_input")).setText("WELCOME");
		click("redeem_code_button");
		waitFor("the reward", MoneyReceived::isOpen);
		assertEquals(diamonds + 5, game.getAmountDiamonds());
		assertFalse(NewSocialRedeem.isOpen());

		// a build without Facebook has the older hub, with the friend code
		set(FacebookManager.class, "ENABLED", false);
		hud(R.id.button_social);
		assertTrue(SocialOptions.isOpen());
		assertEquals(game.getUserKey(), text("your_friend_code_value"));
	}

	@Test
	public void friendsInvitesSharingAndAPlane() throws Exception {
		game = Launcher.start();
		login();

		// friends who play, by name with their levels; a blocked one goes last and can only be unblocked
		hud(R.id.button_social);
		click("option_friends");
		ListView friends = list("friends_list");
		assertEquals(2, friends.getChildCount());
		assertEquals("Alex de Vries (Level 7)", rowText(friends, 0, "name_text"));
		assertEquals("Sam Bakker (Level 12)", rowText(friends, 1, "name_text"));
		rowClick(friends, 0, "block_button");
		friends = list("friends_list");
		assertEquals("Alex de Vries (Level 7)", rowText(friends, 1, "name_text"));
		assertEquals(View.VISIBLE, row(friends, 1, "unblock_button").getVisibility());
		assertEquals(View.GONE, row(friends, 1, "message_button").getVisibility());
		rowClick(friends, 1, "unblock_button");
		friends = list("friends_list");
		assertEquals("Alex de Vries (Level 7)", rowText(friends, 0, "name_text"));
		assertEquals(View.VISIBLE, row(friends, 0, "message_button").getVisibility());
		click("close");
		assertTrue(NewSocialOptions.isOpen());

		// invites go to the Facebook friends who do not play
		click("option_invite");
		ListView invites = list("friends_list");
		assertEquals(1, invites.getChildCount());
		assertEquals("Robin Visser", rowText(invites, 0, "name_text"));
		assertEquals(View.GONE, view("no_friends_text").getVisibility());
		rowClick(invites, 0, "invite_button");
		assertFalse(NewSocialInviteList.isOpen());

		// during the social bonus a shared island earns 2 diamonds, once a day
		Launcher.server.startSale("social", 3600);
		ApiManager.forceNextApiCallToServer();
		hud(R.id.button_social);
		assertEquals(View.VISIBLE, view("share_notification").getVisibility());
		click("option_share");
		click("share_button");
		assertEquals(IsometricGame.Mode.SHARE, IsometricGame.getMode());
		long diamonds = game.getAmountDiamonds();
		game.findViewById(R.id.button_ok).performClick();
		waitFor("the reward", MoneyReceived::isOpen);
		assertEquals(diamonds + 2, game.getAmountDiamonds());
		assertEquals(1, new File(game.getFilesDir(), "facebook").list().length);
		assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());
		assertFalse(FacebookManager.isRewardForSharingIslandActive());

		// a plane to a friend from the tower's guest flights (the island needs a runway for them)
		TestIsland.buildReady("runway1", 50, 42);
		TrafficTower.check();
		WindowManager.closeAll();
		waitFor("guest flights", () -> TrafficTower.get().getIcon().getImagePath().startsWith("images/icon_airplane"));
		ListView planes = planeToFriend();
		assertEquals("Alex de Vries", rowText(planes, 0, "name_text").substring(0, 13));
		rowClick(planes, 0, "send_button");
		assertFalse(PlaneToFriend.isOpen());
		FriendAirplane plane = null;
		for (Airplane airplane : GameState.getAirplanes())
			if (airplane instanceof FriendAirplane) plane = (FriendAirplane) airplane;
		assertTrue(plane != null && plane.isOnRunway());

		// the next plane to the same friend waits
		planes = planeToFriend();
		assertEquals(View.VISIBLE, row(planes, 0, "wait").getVisibility());
		assertEquals(View.GONE, row(planes, 0, "send_button").getVisibility());
		assertEquals(View.VISIBLE, row(planes, 1, "send_button").getVisibility());
	}

	@Test
	public void messagesAndGifts() throws Exception {
		game = Launcher.start();
		login();

		// a message to a friend goes to the friend's device, not back here
		hud(R.id.button_social);
		click("option_friends");
		rowClick(list("friends_list"), 0, "message_button");
		assertTrue(NewSocialWriteMessage.isOpen());
		((EditText) view("message_text")).setText("See you at the airport");
		click("send_button");
		assertTrue(NewSocialOptions.isOpen());
		assertEquals(Arrays.asList("device-100002 message See you at the airport from 100001"), Launcher.server.getPushes());
		assertEquals(0, GameActivity.dcm.countAllMessages());

		// the next sync brings this device's registration id to the server; the friend's device
		// answers, and the push brings it here
		ApiManager.forceNextApiCallToServer();
		ApiManager.update();
		String alex = post("api", "fbid=100002").getProperty("userKey");
		post("message", "userKey=" + alex + "&fbid=100002&name=Alex&to=100001&message=On+my+way");
		waitFor("the message badge", () -> view("messages_notification").getVisibility() == View.VISIBLE);
		waitFor("the HUD's social mark", () -> game.findViewById(R.id.social_exclamationmark).getVisibility() == View.VISIBLE);

		// read, reply and delete
		click("option_messages");
		ListView messages = list("items_list");
		assertEquals(1, messages.getChildCount());
		assertEquals("On my way", rowText(messages, 0, "message_text"));
		rowClick(messages, 0, "reply_button");
		assertTrue(NewSocialWriteMessage.isOpen());
		((EditText) view("message_text")).setText("Great");
		click("send_button");
		assertTrue(NewSocialOptions.isOpen());
		assertEquals(2, Launcher.server.getPushes().size());
		click("option_messages");
		messages = list("items_list");
		assertEquals(1, messages.getChildCount());
		rowClick(messages, 0, "delete_button");
		assertEquals(0, GameActivity.dcm.countAllMessages());
		click("close");
		assertEquals(View.GONE, view("messages_notification").getVisibility());

		// a gift costs 80 % and goes to the friend's device
		click("option_friends");
		rowClick(list("friends_list"), 0, "gift_button");
		assertTrue(NewSocialSelectGift.isOpen());
		ListView choices = list("items_list");
		assertEquals("Give 10 for 8", rowText(choices, 1, "gift_text"));
		assertEquals(View.GONE, view("no_items_text").getVisibility());
		long gold = game.getAmountGold();
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		// the tap does not wait for the server: the gift is paid once its answer is back
		assertEquals(gold, game.getAmountGold());
		waitFor("the gift sent", () -> !NewSocialSelectGift.isOpen());
		assertEquals(gold - 8, game.getAmountGold());
		assertEquals("device-100002 gift G10 from 100001", Launcher.server.getPushes().get(2));
		assertEquals(0, GameActivity.dcm.countGifts());

		// a friend's gift is accepted and credited once
		post("gift", "userKey=" + alex + "&fbid=100002&name=Alex&to=100001&gift=G10");
		hud(R.id.button_social);
		waitFor("the gift badge", () -> view("gifts_notification").getVisibility() == View.VISIBLE);
		click("option_gifts");
		assertTrue(NewSocialGiftsList.isOpen());
		ListView gifts = list("items_list");
		assertEquals("10", rowText(gifts, 0, "gift_text"));
		gold = game.getAmountGold();
		rowClick(gifts, 0, "accept_button");
		assertTrue(MoneyReceived.isOpen());
		assertEquals(gold + 10, game.getAmountGold());
		assertEquals(0, gifts.getAdapter().getCount());
		assertEquals(0, GameActivity.dcm.countGifts());
	}
}
