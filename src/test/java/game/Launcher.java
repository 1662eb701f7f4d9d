package game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.soldarix.ciabasis.R;

import definitions.ExpansionDefinition;

import engine.GameActivity;
import engine.IsometricGame;
import engine.LoadingScreenProgress;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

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
		server = new GameServer(app, GameActivity.string(app, "API_URL"), GameServer.loadSettings(new File("stubs/server/gameserver.properties")));
		server.start();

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
		IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
		WindowManager.clear();

		controller = Robolectric.buildActivity(Game.class).setup();
		controller.windowFocusChanged(true);
		Game game = controller.get();
		View play = game.findViewById(R.id.play);
		for (int i = 0; i < 600 && play.getVisibility() != View.VISIBLE; i++)
			idle(100);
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
		if (controller != null) controller.pause().stop().destroy();
		controller = null;
		WindowManager.closeAll();
		WindowManager.clear();
		if (server != null) server.stop();
		server = null;
	}

	private static void reset(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
