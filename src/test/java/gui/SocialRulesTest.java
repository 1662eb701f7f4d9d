/*
 * Checks the rules and error paths of the social windows directly, without the launcher. Each test
 * loads the seed island, starts a local GameServer with two playing friends, signs in to Facebook
 * and closes every window; tearDown stops the server and signs out. Windows are opened by their
 * static open methods. view lays a window out at 800 by 1600 so that list rows exist, error reads
 * and closes the ErrorMessage, and push hands GCMBroadcastReceiver an intent as one sent by the
 * server.
 */
package gui;

import static game.Launcher.idle;
import static game.Launcher.set;
import static game.Launcher.signIn;
import static game.Launcher.waitFor;
import static game.Launcher.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import common.F;

import engine.GameActivity;

import game.Game;

import java.util.Properties;

import managers.ApiManager;
import managers.FacebookManager;
import managers.FacebookManager.Friend;
import managers.GCMBroadcastReceiver;
import managers.WindowManager;

import objects.TestIsland;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/**
 * The rules and error paths of the social windows on the seed island, signed in to Facebook, with a
 * game server where Alex (with a device) and Sam (without) play: no network, no server, a blocked
 * friend, the wait between planes to a friend, gifts that are refused or cannot be paid.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {
	/**
	 * The friend with id 100002, the one with a registration id; its id and name fill the pushes
	 * and the windows that take a friend.
	 */
	private static final Friend ALEX = new Friend("100002", "Alex de Vries");
	private Game game;
	/**
	 * Set to null by a test that stops it early, so tearDown does not stop it a second time.
	 */
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		game = TestIsland.load();
		// The check keeps the shared ImageLoader from being initialised again when an earlier test
		// in this JVM already did it.
		if (!ImageLoader.getInstance().isInited()) ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(game));
		Properties settings = new Properties();
		settings.setProperty("player.100002.level", "7");
		settings.setProperty("player.100002.regId", "device-100002");
		settings.setProperty("player.100003.level", "12");
		// Friend 100002 gets level 7 and a registration id, friend 100003 level 12 and none; the
		// no-server test shows that a friend with no level is offered an invite instead.
		server = new GameServer(game, GameActivity.string(game, "API_URL"), settings);
		server.start();
		ApiManager.forceNextApiCallToServer();

		// Gifts are enabled before signing in, so the hub and the gift windows offer them.
		NewSocialOptions.enableGifts();
		signIn(game);
		WindowManager.closeAll();
	}

	@After
	public void tearDown() throws Exception {
		WindowManager.closeAll();
		WindowManager.clear();
		if (server != null) server.stop();
		// signed out, Facebook off, for the tests that follow in this JVM
		set(Session.class, "activeSession", null);
		set(FacebookManager.class, "ENABLED", false);
		FacebookManager.instance = null;
	}

	/** A view of an open window, laid out. */
	private View view(Class<? extends Window> type, String name) throws ReflectiveOperationException {
		// Measuring and laying out at an exact 800 by 1600 makes a ListView create its rows;
		// without it getChildAt would return null.
		View root = window(type).getView();
		root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 800, 1600);
		return game.findViewByName(root, name);
	}

	private View row(ListView list, int row, String name) {
		return game.findViewByName(list.getChildAt(row), name);
	}

	/** The message that shows, which is then closed. */
	private String error() throws ReflectiveOperationException {
		// Each call checks that a message is open and closes it, so the next check starts with
		// none.
		assertTrue(ErrorMessage.isOpen());
		String text = ((TextView) view(ErrorMessage.class, "errormessage")).getText().toString();
		ErrorMessage.close();
		return text;
	}

	/** A push from the game server, as the friend's device gets it. */
	private void push(String kind, String value) {
		// The intent carries the sender's fbid and name and one extra named by kind ("message" or
		// "gift"); onReceive is called directly rather than through a broadcast.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("fbid", ALEX.id);
		intent.putExtra("name", ALEX.name);
		intent.putExtra(kind, value);
		new GCMBroadcastReceiver().onReceive(game, intent);
	}

	@Test
	public void withoutANetworkTheSocialWindowsStayClosedAndSaySo() throws Exception {
		// With no active network the app sees no connection at all.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Runnable[] opens = { NewSocialRedeem::open, NewSocialFriendsList::open, NewSocialInviteList::open, NewSocialShare::open,
				NewSocialMessagesList::open, NewSocialGiftsList::open, PlaneToFriend::open, () -> NewSocialSelectGift.open(ALEX),
				() -> NewSocialWriteMessage.open(ALEX.id, ALEX.name) };
		// For each of the nine openers the no-internet message shows and no window stays visible;
		// error() closes the message before the next opener runs.
		for (Runnable open : opens) {
			open.run();
			assertEquals(GameActivity.string("no_internet_connection"), error());
			assertFalse(WindowManager.isAnyWindowVisible());
		}
	}

	@Test
	public void withoutTheGameServerNothingIsSentOrPaidAndNoFriendPlays() throws Exception {
		// Nulled so tearDown skips the stop.
		server.stop();
		server = null;

		NewSocialWriteMessage.open(ALEX.id, ALEX.name);
		((EditText) view(NewSocialWriteMessage.class, "message_text")).setText("Hello");
		view(NewSocialWriteMessage.class, "send_button").performClick();
		// The message comes from the engine library's resources; the window stays open with the
		// text kept, so the player can send again.
		assertEquals(game.getString(com.soldarix.isoengine.R.string.social_code_error), error());
		assertTrue(NewSocialWriteMessage.isOpen());
		assertEquals("Hello", ((EditText) view(NewSocialWriteMessage.class, "message_text")).getText().toString());
		WindowManager.closeAll();

		long gold = game.getAmountGold();
		// Position 1 is clicked without a row view.
		NewSocialSelectGift.open(ALEX);
		((ListView) view(NewSocialSelectGift.class, "items_list")).performItemClick(null, 1, 1);
		// the request runs in the background; its answer comes back to the UI thread
		waitFor("the gift's answer", ErrorMessage::isOpen);
		assertEquals(GameActivity.string("no_internet_connection"), error());
		assertEquals(gold, game.getAmountGold());
		// its close button leads back to the hub
		view(NewSocialSelectGift.class, "close").performClick();
		assertFalse(NewSocialSelectGift.isOpen());
		assertTrue(NewSocialOptions.isOpen());
		WindowManager.closeAll();

		// no level comes back for any friend: the list offers invites to all of them
		NewSocialFriendsList.open();
		// Lets the friend lookup finish before the list is read.
		idle();
		assertEquals(0, ((ListView) view(NewSocialFriendsList.class, "friends_list")).getCount());
		assertEquals(View.VISIBLE, view(NewSocialFriendsList.class, "no_friends_text").getVisibility());
		view(NewSocialFriendsList.class, "no_friends_invite_button").performClick();
		idle();
		assertFalse(NewSocialFriendsList.isOpen());
		assertTrue(NewSocialInviteList.isOpen());
		// With no levels from the server, all three Facebook friends are offered an invite.
		assertEquals(3, ((ListView) view(NewSocialInviteList.class, "friends_list")).getCount());
	}

	@Test
	public void aBlockedFriendsMessagesGiftsAndPlanesAreLeftOut() throws Exception {
		// Both pushes arrive before the block; the counts drop to 0 with the block and come back
		// to 1 each after unBlock, so they are stored but left out while the friend is blocked.
		push("message", "Hi");
		push("gift", "G10");
		FacebookManager.block(ALEX.id);
		assertEquals(0, GameActivity.dcm.countAllMessages());
		assertEquals(0, GameActivity.dcm.countGifts());

		NewSocialOptions.open();
		view(NewSocialOptions.class, "option_messages").performClick();
		assertEquals(game.getString(com.soldarix.isoengine.R.string.social_you_have_no_messages), error());
		assertTrue(NewSocialOptions.isOpen());
		assertEquals(View.GONE, view(NewSocialOptions.class, "gifts_notification").getVisibility());
		WindowManager.closeAll();

		PlaneToFriend.open();
		idle();
		ListView friends = (ListView) view(PlaneToFriend.class, "friends_list");
		// Only friend 100003 remains in the plane list.
		assertEquals(1, friends.getCount());
		assertEquals("100003", ((Friend) friends.getItemAtPosition(0)).id);

		FacebookManager.unBlock(ALEX.id);
		assertEquals(1, GameActivity.dcm.countAllMessages());
		assertEquals(1, GameActivity.dcm.countGifts());
	}

	@Test
	public void aPlaneToAFriendWaitsTwoHoursOrOneDuringTheSocialBonus() throws Exception {
		// a plane went to Alex 90 minutes ago
		GameActivity.dcm.setGameStateProperty("lastTimeStampOfPlaneSentTo:" + ALEX.id, F.getYYYYMMDDHHSS(-90 * 60));
		// With a two-hour wait and 90 minutes gone, 30 minutes are left; the timer shows "30:00",
		// or "29:" once a second has passed. Row 0 is the blocked-out friend, row 1 the other, who
		// can be sent a plane.
		PlaneToFriend.open();
		idle();
		ListView friends = (ListView) view(PlaneToFriend.class, "friends_list");
		assertEquals(View.VISIBLE, row(friends, 0, "wait").getVisibility());
		assertEquals(View.GONE, row(friends, 0, "send_button").getVisibility());
		String left = ((TextView) row(friends, 0, "wait_timer")).getText().toString();
		assertTrue(left, left.equals("30:00") || left.startsWith("29:"));
		assertEquals(View.VISIBLE, row(friends, 1, "send_button").getVisibility());
		PlaneToFriend.close();

		// The social sale runs 3600 seconds; with the wait cut to an hour, the 90 minutes already
		// gone free the send button.
		server.startSale("social", 3600);
		ApiManager.forceNextApiCallToServer();
		PlaneToFriend.open();
		idle();
		friends = (ListView) view(PlaneToFriend.class, "friends_list");
		assertEquals(View.VISIBLE, row(friends, 0, "send_button").getVisibility());
	}

	@Test
	public void aRejectedGiftCreditsNothingAndAGiftThatCannotBePaidIsNotSent() throws Exception {
		push("gift", "D1");
		long diamonds = game.getAmountDiamonds();
		NewSocialGiftsList.open();
		ListView gifts = (ListView) view(NewSocialGiftsList.class, "items_list");
		// Rejecting removes the gift from the list and from the store, and credits nothing.
		row(gifts, 0, "reject_button").performClick();
		assertEquals(0, gifts.getCount());
		assertEquals(0, GameActivity.dcm.countGifts());
		assertEquals(diamonds, game.getAmountDiamonds());
		assertFalse(MoneyReceived.isOpen());
		WindowManager.closeAll();

		// Leaves exactly 7 gold, below the 8 that position 1 costs in SocialJobsTest, so the gift
		// cannot be paid.
		game.substractGold(game.getAmountGold() - 7);
		NewSocialSelectGift.open(ALEX);
		((ListView) view(NewSocialSelectGift.class, "items_list")).performItemClick(null, 1, 1);
		// Gold stays at 7, the window stays open, no error shows and no gift is stored.
		idle();
		assertEquals(7, game.getAmountGold());
		assertTrue(NewSocialSelectGift.isOpen());
		assertFalse(ErrorMessage.isOpen());
		assertEquals(0, GameActivity.dcm.countGifts());
	}
}
