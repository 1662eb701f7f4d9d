package game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.facebook.Session;
import com.soldarix.ciabasis.R;
import com.vungle.sdk.VunglePub;

import definitions.ExpansionDefinition;

import engine.GameActivity;
import engine.IsometricGame;
import engine.LoadingScreenProgress;
import engine.Scene;

import gui.HUD;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import managers.ApiManager;
import managers.GCMManager;
import managers.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.GameServer;

/**
 * For tests: starts the game-server stand-in and the launcher through its lifecycle, as a new
 * process would (the statics an earlier start left are reset), waits for Play and presses it.
 */
public class Launcher {
	public static GameServer server;
	public static ActivityController<Game> controller;

	public static Game start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		GameServer started = new GameServer(app, GameActivity.string(app, "API_URL"), GameServer.loadSettings(new File("stubs/server/gameserver.properties")));
		started.start();
		server = started;

		reset(GameActivity.class, "playButtonIsShown", false);
		reset(GameActivity.class, "gameStarted", false);
		reset(GameActivity.class, "mLoaded", false);
		reset(GameActivity.class, "mPaused", true);
		for (String field : new String[] { "progressbar", "progresscounter" })
			reset(LoadingScreenProgress.class, field, null);
		for (String field : new String[] { "startTime", "lastUpdate" })
			reset(LoadingScreenProgress.class, field, 0L);
		for (String field : new String[] { "progressLoadingObjects", "progressPaintingObjects", "progressTotal" })
			reset(LoadingScreenProgress.class, field, 0);
		for (int y = 0; y < ExpansionDefinition.unlocked.length; y++)
			for (int x = 0; x < ExpansionDefinition.unlocked[y].length; x++)
				ExpansionDefinition.unlocked[y][x] = (y == 5 && (x == 4 || x == 6)) ? 1 : 0;
		reset(HUD.class, "view", null);
		reset(Scene.class, "preloadingNeeded", true);
		reset(GameState.class, "userKey", null);
		reset(ApiManager.class, "lastApiCall", 0L);
		GCMManager.instance = null;
		IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
		WindowManager.clear();

		controller = Robolectric.buildActivity(Game.class).setup();
		controller.windowFocusChanged(true);
		Game game = controller.get();
		View play = game.findViewById(R.id.play);
		for (int i = 0; i < 600 && play.getVisibility() != View.VISIBLE; i++)
			idle(100);
		if (play.getVisibility() != View.VISIBLE) throw new IllegalStateException("the loading screen never offered Play");
		play.performClick();
		idle(0);
		return game;
	}

	/**
	 * Runs the main looper for that long while the game's threads work.
	 */
	public static void idle(int millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		if (millis > 0) Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void stop() {
		if (controller != null) controller.windowFocusChanged(false).pause().stop().destroy();
		controller = null;
		// the old scene's finalize() empties the layers, so it must go before the next start
		GameActivity.mEngine = null;
		System.gc();
		System.runFinalization();
		WindowManager.closeAll();
		WindowManager.clear();
		if (server != null) server.stop();
		server = null;
		try {
			reset(Session.class, "activeSession", null);
			reset(VunglePub.class, "paused", false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reset(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
