package game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.soldarix.ciabasis.R;
import com.vungle.sdk.VunglePub;

import data.Database;

import definitions.ExpansionDefinition;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;
import engine.LoadingScreenProgress;
import engine.Scene;

import gui.BuildingReward;
import gui.DailyReward;
import gui.Guide;
import gui.HUD;
import gui.ItemSaleNotification;
import gui.LevelUp;
import gui.MaxedOut;
import gui.MedalReward;
import gui.OfferwallDialog;
import gui.RateGame;
import gui.SaleNotification;
import gui.SparkSocGames;
import gui.SparkSocPromo;
import gui.Tutorial;
import gui.Window;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import managers.ApiManager;
import managers.DataManager;
import managers.FacebookManager;
import managers.GCMManager;
import managers.WindowManager;

import objects.SpriteHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import server.GameServer;

/**
 * For tests: starts the game-server stand-in and the launcher through its lifecycle, as a new
 * process would (the statics an earlier start left are reset), waits for Play and presses it;
 * and the helpers the test classes share: windows, the HUD, taps, statics, the log.
 */
public class Launcher {
	public static GameServer server;
	public static ActivityController<Game> controller;

	public static Game start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		GameServer started = new GameServer(app, GameActivity.string(app, "API_URL"), GameServer.loadSettings(new File("stubs/server/gameserver.properties")));
		started.start();
		server = started;

		set(GameActivity.class, "playButtonIsShown", false);
		set(GameActivity.class, "gameStarted", false);
		set(GameActivity.class, "mLoaded", false);
		set(GameActivity.class, "mPaused", true);
		for (String field : new String[] { "progressbar", "progresscounter" })
			set(LoadingScreenProgress.class, field, null);
		for (String field : new String[] { "startTime", "lastUpdate" })
			set(LoadingScreenProgress.class, field, 0L);
		for (String field : new String[] { "progressLoadingObjects", "progressPaintingObjects", "progressTotal" })
			set(LoadingScreenProgress.class, field, 0);
		for (int y = 0; y < ExpansionDefinition.unlocked.length; y++)
			for (int x = 0; x < ExpansionDefinition.unlocked[y].length; x++)
				ExpansionDefinition.unlocked[y][x] = (y == 5 && (x == 4 || x == 6)) ? 1 : 0;
		set(HUD.class, "view", null);
		set(Scene.class, "preloadingNeeded", true);
		set(GameState.class, "userKey", null);
		set(ApiManager.class, "lastApiCall", 0L);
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
	 * Runs the main looper's tasks that are due.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper for that long while the game's threads work.
	 */
	public static void idle(int millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		if (millis > 0) Thread.sleep(millis);
		idle();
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
			set(Session.class, "activeSession", null);
			set(VunglePub.class, "paused", false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sets a static field, whatever its access.
	 */
	public static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * The value of a static field, whatever its access.
	 */
	public static Object get(Class<?> type, String name) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/**
	 * The open window of that kind, through its static instance.
	 */
	public static Window window(Class<? extends Window> type) throws ReflectiveOperationException {
		return (Window) get(type, "instance");
	}

	/**
	 * A view of the open window of that kind.
	 */
	public static View view(Class<? extends Window> type, int id) throws ReflectiveOperationException {
		return view(window(type), id);
	}

	/**
	 * A view of a window.
	 */
	public static View view(Window window, int id) {
		return window.getView().findViewById(id);
	}

	/**
	 * The text of a view of the open window of that kind.
	 */
	public static String text(Class<? extends Window> type, int id) throws ReflectiveOperationException {
		return text(window(type), id);
	}

	/**
	 * The text of a view of a window.
	 */
	public static String text(Window window, int id) {
		return ((TextView) view(window, id)).getText().toString();
	}

	/**
	 * The item at that position of a two-way grid (the shop's), counted column by column.
	 */
	public static View item(View grid, int position) {
		ViewGroup columns = (ViewGroup) ((ViewGroup) grid).getChildAt(0);
		for (int c = 0; c < columns.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(c);
			if (position < column.getChildCount()) return column.getChildAt(position);
			position -= column.getChildCount();
		}
		return null;
	}

	/**
	 * A view of the HUD.
	 */
	public static View hud(int id) throws ReflectiveOperationException {
		return ((View) get(HUD.class, "view")).findViewById(id);
	}

	/**
	 * A click on a view that shows, then the main looper runs.
	 */
	public static void click(View view) throws InterruptedException {
		assertTrue(view.isShown());
		view.performClick();
		idle(0);
	}

	/**
	 * A click that a listener takes, on a view of the open window of that kind (also where nothing
	 * is on screen, as on the seed island), then the main looper runs.
	 */
	public static void click(Class<? extends Window> window, int id) throws Exception {
		assertTrue(view(window, id).performClick());
		idle(0);
	}

	/**
	 * Closes with the back key whatever notice the started game showed meanwhile (tutorial, rewards,
	 * sales...).
	 */
	public static void dismissNotices() throws InterruptedException {
		idle(0);
		for (int i = 0; i < 20 && WindowManager.isAnyWindowVisible(); i++) {
			controller.get().onBackPressed();
			idle(0);
		}
	}

	/**
	 * A HUD button, pressed once no notice covers the island.
	 */
	public static void press(int id) throws Exception {
		dismissNotices();
		click(hud(id));
	}

	/**
	 * The screen point of a scene point.
	 */
	public static float[] screen(int sceneX, int sceneY) {
		return new float[] { (float) (sceneX + Engine.viewport.x) * GameActivity.mEngine.getWidth() / Engine.viewport.width,
				(float) (sceneY + Engine.viewport.y) * GameActivity.mEngine.getHeight() / Engine.viewport.height };
	}

	/**
	 * A finger down and up on the scene point, centred on the screen.
	 */
	public static void tap(Game game, int sceneX, int sceneY) throws Exception {
		Engine.viewport.setCenter(sceneX, sceneY);
		float[] p = screen(sceneX, sceneY);
		long now = SystemClock.uptimeMillis();
		game.onSceneTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		game.onSceneTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
		idle(0);
	}

	/**
	 * A tap on the middle of a unit's image.
	 */
	public static void tap(Game game, SpriteHolder holder) throws Exception {
		tap(game, holder.getX() + holder.getWidth() / 2, holder.getY() + holder.getHeight() / 2);
	}

	/**
	 * Whether a message of that tag, holding the text, was logged.
	 */
	public static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) return true;
		}
		return false;
	}

	/**
	 * Signs in to Facebook with the sign-in stand-in's login button, which is returned.
	 */
	public static LoginButton signIn(Game game) {
		FacebookManager.enable();
		FacebookManager.init();
		LoginButton login = new LoginButton(game, null);
		FacebookManager.setLoginButton(login);
		login.performClick();
		idle();
		return login;
	}

	/**
	 * A player's stored game before the start: a new game's island and values, then these game
	 * state properties.
	 */
	public static void preset(String... properties) {
		Context app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		GameState.init();
		for (int i = 0; i < properties.length; i += 2)
			GameActivity.dcm.setGameStateProperty(properties[i], properties[i + 1]);
		Database.instance.disconnect();
	}

	/**
	 * The notices keep what they showed, and the session its start, in statics; a new process
	 * starts them afresh.
	 */
	public static void resetNotices() throws Exception {
		set(Tutorial.class, "isFinished", false);
		set(Tutorial.class, "previousStep", -1);
		set(SaleNotification.class, "lastId", 0);
		for (Class<?> notice : new Class<?>[] { SaleNotification.class, ItemSaleNotification.class, MaxedOut.class, OfferwallDialog.class, RateGame.class, SparkSocPromo.class, SparkSocGames.class })
			set(notice, "check", true);
		for (Class<?> queue : new Class<?>[] { LevelUp.class, MedalReward.class, BuildingReward.class })
			((ArrayList<?>) get(queue, "list")).clear();
		set(DailyReward.class, "checkAlert", null);
		set(GameActivity.class, "startTime", 0L);
		ApiManager.activatePrivateSale(0);
	}

	/**
	 * The window that has focus, once the game loop has opened one of that kind.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Window> T await(Class<T> kind) throws Exception {
		for (int i = 0; i < 100; i++) {
			Window top = null;
			for (Window window : (ArrayList<Window>) get(WindowManager.class, "windows"))
				if (!(window instanceof Guide)) top = window;
			if (kind.isInstance(top)) return (T) top;
			idle(100);
		}
		throw new AssertionError(kind.getSimpleName() + " did not open");
	}

	/**
	 * Runs the main looper until the condition holds, for at most 5 s.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
			idle(100);
		assertTrue(what, condition.getAsBoolean());
	}
}
