package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import gui.component.Currency;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import managers.ResourceManager;

import objects.CargoFacility;
import objects.StaticUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, also the README's start command: the launcher from the splash to Play and
 * the island with its HUD, against the game-server stand-in. Prints what the HUD shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameStartTest {

	@After
	public void stop() {
		Launcher.stop();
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
		Game game = Launcher.start();

		assertEquals(View.GONE, game.findViewById(R.id.splash).getVisibility());
		assertEquals(View.GONE, GameActivity.mLoadingScreen.getVisibility());
		assertTrue(GameActivity.isLoadingCompleted());
		assertTrue(GameActivity.hud.isVisible());
		// the seed island: 13 roads, a hangar, a park, a fuel depot, a resort, a terminal and a
		// traffic tower, and the plane on its way back from Rome
		assertEquals(19, GameState.getUnits().size());
		int roads = 0;
		for (StaticUnit unit : GameState.getUnits())
			if (unit.isRoad()) roads++;
		assertEquals(13, roads);
		assertEquals(1, GameState.getOwnAirplanes().size());

		View hud = game.findViewById(R.id.cash).getRootView();
		assertEquals(F.numberFormat(GameState.getAmountCash(), true), text(hud, R.id.cash));
		System.out.println("HUD: level " + ((TextView) hud.findViewById(R.id.xp_level)).getText()
				+ ", cash " + text(hud, R.id.cash) + ", gold " + text(hud, R.id.gold) + ", diamonds " + text(hud, R.id.diamonds)
				+ ", fuel " + text(hud, R.id.fuel) + ", passengers " + text(hud, R.id.passengers)
				+ ", tourist points " + text(hud, R.id.touristpoints)
				+ "; units " + GameState.getUnits().size() + ", planes " + GameState.getAirplanes().size());

		// the widest short form, "99,999K", fits right of each counter's image and left of its plus
		TextView value = (TextView) game.inflate(R.layout.currency_plus, null).findViewById(R.id.currency_value);
		value.setTypeface(ResourceManager.getBoldFont());
		for (int id : new int[] { R.id.cash, R.id.gold, R.id.diamonds }) {
			View counter = hud.findViewById(id);
			assertTrue(counter.getWidth() - counter.getHeight() - value.getPaddingRight() >= value.getPaint().measureText("99,999K"));
		}

		View root = game.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/start.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());

		// a pause and a resume at once leave one of each update loop
		Launcher.controller.pause().resume();
		Launcher.waitFor("one of each update loop", () -> updateLoops() == 2);
	}

	/**
	 * The game's update loops that are running
	 */
	static int updateLoops() {
		int loops = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.isAlive() && thread.getClass().getSuperclass().getName().equals("engine.GameActivity$SimpleThread")) loops++;
		return loops;
	}

	@Test
	public void theCargoCounterShowsOnceCargoIsUnlocked() throws Exception {
		Game game = Launcher.start();
		View cargo = game.findViewById(R.id.cargo);
		assertEquals(View.GONE, cargo.getVisibility());
		while (!CargoFacility.isUnlocked()) GameState.addXP(1000);
		GameActivity.hud.update(false);
		Launcher.idle(0);
		assertEquals(View.VISIBLE, cargo.getVisibility());
	}
}
