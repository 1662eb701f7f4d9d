/*
 * A single end-to-end check runs AsyncTasks inline, loads the island and starts a GameServer. A
 * message to player 100001 then fails until GCMManager has registered and stored an id, after
 * which it succeeds and appears as one friend message. The server is stopped in finally, so a
 * failed assertion does not leave it running.
 */
package managers;

import static game.Launcher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.GameActivity;

import game.Game;

import items.Message;

import java.util.ArrayList;
import java.util.Properties;

import objects.TestIsland;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.GameServer;

/**
 * The registration id that GCMManager gets reaches the game-server stand-in, whose pushes then
 * arrive in the inbox on this device.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMManagerTest {

	@Test
	public void theServerPushesToTheRegisteredDevice() throws Exception {
		// AsyncTasks run on the calling thread, so registration and delivery are done before the
		// next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Game game = TestIsland.load();
		GameServer server = new GameServer(game, GameActivity.string(game, "API_URL"), new Properties());
		server.start();
		try {
			ApiManager.forceNextApiCallToServer();
			ApiManager.setFacebookId(game, "100001");
			// no device is known for the player yet
			assertFalse(ApiManager.sendMessage(game, "100001", "100002", "Alex", "Welcome aboard"));

			// Clearing the singleton makes initSafe register again instead of reusing an earlier
			// instance; the stored id must then be non-empty.
			GCMManager.instance = null;
			GCMManager.initSafe();
			idle();
			assertFalse(GameActivity.dcm.getGameStateProperty(GCMManager.PROPERTY_GCM_REGISTRATION_ID, "").equals(""));

			// Forced again because the earlier send used up the previous force.
			ApiManager.forceNextApiCallToServer();
			assertTrue(ApiManager.sendMessage(game, "100001", "100002", "Alex", "Welcome aboard"));
			idle();
			ArrayList<Message> messages = GameActivity.dcm.getFriendMessages();
			assertEquals(1, messages.size());
			assertEquals("100002", messages.get(0).friend_id);
			assertEquals("Welcome aboard", messages.get(0).message);
		} finally {
			server.stop();
		}
	}
}
