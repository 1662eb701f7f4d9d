/*
 * Each setUp loads the test island, installs a HUD, starts a GameServer seeded with levels for two
 * friend ids, and signs in through Launcher.signIn, which returns the LoginButton later used to
 * sign out. Tests call FacebookManager's static methods, let queued work finish with idle(), then
 * read back the static state. tearDown closes windows, stops the server, turns the ENABLED flag
 * off by reflection and drops the singleton. FacebookManager, WindowManager and GameActivity all
 * keep static state, so these steps let the next test in the same JVM start from nothing.
 */
package managers;

import static game.Launcher.idle;
import static game.Launcher.set;
import static game.Launcher.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.facebook.widget.LoginButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import engine.Engine;
import engine.GameActivity;

import game.Game;

import gui.HUD;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

import objects.TestIsland;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/**
 * Facebook through the sign-in stand-in (the player and friends of res/values/config.xml) and the
 * game-server stand-in: signing in and out, friends who play with their levels, sharing the island
 * and the block list.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
	private Game game;
	private GameServer server;
	/**
	 * Rebuilt in every setUp; loginButton is the button signIn returned, so clicking it again
	 * signs the player out.
	 */
	private LoginButton loginButton;

	@Before
	public void setUp() throws Exception {
		game = TestIsland.load();
		GameActivity.hud = new HUD();
		// signing out opens the status window, which shows the profile picture
		if (!ImageLoader.getInstance().isInited()) ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(game));

		// The server answers friend levels from keys of the form player.<id>.level; the friends
		// test expects exactly these two ids, with levels 7 and 12.
		Properties settings = new Properties();
		settings.setProperty("player.100002.level", "7");
		settings.setProperty("player.100003.level", "12");
		server = new GameServer(game, GameActivity.string(game, "API_URL"), settings);
		server.start();
		// Called after server.start() so the forced call has a running server to reach when signIn
		// runs below.
		ApiManager.forceNextApiCallToServer();

		loginButton = signIn(game);
	}

	@After
	public void tearDown() throws Exception {
		WindowManager.closeAll();
		WindowManager.clear();
		server.stop();
		// Facebook is off again for the tests that follow in this JVM
		set(FacebookManager.class, "ENABLED", false);
		// Without this, the next test would reuse this instance with its login, friends and block
		// list.
		FacebookManager.instance = null;
	}

	/**
	 * Reduces friends to their ids in list order, so membership can be checked without relying on
	 * how Friend compares.
	 */
	private static ArrayList<String> ids(ArrayList<FacebookManager.Friend> friends) {
		ArrayList<String> ids = new ArrayList<String>();
		for (FacebookManager.Friend friend : friends) ids.add(friend.id);
		return ids;
	}

	@Test
	public void signingInFindsTheFriendsWhoPlayAndSigningOutForgetsThePlayer() {
		assertTrue(FacebookManager.isLoggedIn());
		assertEquals(GameActivity.string("FACEBOOK_PLAYER_ID"), FacebookManager.getFacebookId());
		assertEquals(GameActivity.string("FACEBOOK_PLAYER_NAME"), FacebookManager.getFacebookName());

		// requestFriends queues its work; idle() runs it so getFriends, getLevel and the
		// new-friend flag reflect the server's answer.
		FacebookManager.requestFriends();
		idle();
		ArrayList<String> ids = ids(FacebookManager.getFriends());
		assertEquals(2, ids.size());
		assertTrue(ids.contains("100002") && ids.contains("100003"));
		assertEquals(Integer.valueOf(7), FacebookManager.getLevel("100002"));
		assertEquals(Integer.valueOf(12), FacebookManager.getLevel("100003"));
		assertTrue(FacebookManager.isNewFriendNotificationActive());

		// After signing out, the id reads as an empty string, not null.
		loginButton.performClick();
		idle();
		assertFalse(FacebookManager.isLoggedIn());
		assertEquals("", FacebookManager.getFacebookId());
	}

	@Test
	public void aShareThatFailedCanBeTriedAgain() throws Exception {
		// Deleting the capture first makes the first share attempt have nothing to upload, so no
		// files/facebook folder may appear.
		File capture = new File(Engine.getCaptureScreenPath());
		capture.delete();
		File photos = new File(game.getFilesDir(), "facebook");

		// asks for the publish permission, then tries again: there is no capture yet
		FacebookManager.shareImage(capture);
		idle();
		assertFalse(photos.exists());

		// An 8x8 JPEG is enough for the second attempt to upload; finding exactly one file shows
		// the failed attempt stored nothing.
		FileOutputStream out = new FileOutputStream(capture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		FacebookManager.shareImage(capture);
		idle();
		assertTrue(photos.exists());
		assertEquals(1, photos.list().length);
	}

	@Test
	public void aBlockedIdMatchesOnlyItself() {
		FacebookManager.block("112");
		// Dropping the instance shows the block outlives it; "12" is a suffix of "112" and still
		// must not match.
		FacebookManager.instance = null;
		assertTrue(FacebookManager.isBlocked("112"));
		assertFalse(FacebookManager.isBlocked("12"));
	}
}
