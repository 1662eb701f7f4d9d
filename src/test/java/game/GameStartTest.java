package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import gui.component.Currency;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import managers.WindowManager;

import objects.StaticUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.GameServer;

/**
 * The start (job G1), also the README's start command: the launcher from the splash to Play and
 * the island with its HUD, against the game-server stand-in. Prints the HUD and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameStartTest {
	private GameServer server;
	private ActivityController<Game> controller;

	@Before
	public void startServer() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		server = new GameServer(app, GameActivity.string(app, "API_URL"), GameServer.loadSettings(new File("stubs/server/gameserver.properties")));
		server.start();
	}

	@After
	public void stop() {
		if (controller != null) controller.pause().stop().destroy();
		WindowManager.closeAll();
		WindowManager.clear();
		server.stop();
	}

	/**
	 * Runs the main looper and lets the game's threads work until the view is shown.
	 */
	static boolean waitFor(View view, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10 && view.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		return view.getVisibility() == View.VISIBLE;
	}

	/**
	 * The text a HUD counter draws.
	 */
	static String text(View hud, int currency) throws ReflectiveOperationException {
		Field text = Currency.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(hud.findViewById(currency));
	}

	@Test
	public void playLeadsFromTheSplashToTheIsland() throws Exception {
		controller = Robolectric.buildActivity(Game.class).setup();
		controller.windowFocusChanged(true);
		Game game = controller.get();

		View play = game.findViewById(R.id.play);
		assertTrue("the loading screen offers Play", waitFor(play, 60));
		assertEquals(View.GONE, game.findViewById(R.id.splash).getVisibility());
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(GameActivity.isLoadingCompleted());
		assertTrue(GameActivity.hud.isVisible());
		assertEquals(View.GONE, GameActivity.mLoadingScreen.getVisibility());
		// the seed island: 13 roads, a hangar, a park, a fuel depot, a resort, a terminal and a
		// traffic tower, and the plane on its way back from Rome
		assertEquals(19, GameState.getUnits().size());
		assertEquals(1, GameState.getOwnAirplanes().size());
		int roads = 0;
		for (StaticUnit unit : GameState.getUnits())
			if (unit.isRoad()) roads++;
		assertEquals(13, roads);

		View hud = game.findViewById(R.id.cash).getRootView();
		System.out.println("HUD: level " + ((TextView) hud.findViewById(R.id.xp_level)).getText()
				+ ", cash " + text(hud, R.id.cash) + ", gold " + text(hud, R.id.gold) + ", diamonds " + text(hud, R.id.diamonds)
				+ ", fuel " + text(hud, R.id.fuel) + ", passengers " + text(hud, R.id.passengers)
				+ ", tourist points " + text(hud, R.id.touristpoints) + ", cargo " + text(hud, R.id.cargo)
				+ "; units " + GameState.getUnits().size() + ", planes " + GameState.getAirplanes().size());
		assertEquals(F.numberFormat(GameState.getAmountCash(), true), text(hud, R.id.cash));

		View root = game.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/start.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
