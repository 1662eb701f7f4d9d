/*
 * Drives the settings window, the language switch, a new game and the in-game web pages through
 * the launcher's helpers, as a player would. It also calls Game.setLocale and SoundManager
 * directly. The default Locale is saved before each test and put back after Launcher.stop, so each
 * test starts from the same JVM-wide default whatever a language switch has set. Tests that go
 * through the launcher call start(), which calls dismissNotices before any HUD button is pressed.
 */
package gui;

import static game.Launcher.click;
import static game.Launcher.dismissNotices;
import static game.Launcher.hud;
import static game.Launcher.press;
import static game.Launcher.text;
import static game.Launcher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.soldarix.ciabasis.R;

import common.Timer;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.Launcher;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import managers.SoundManager;

import objects.TestIsland;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The settings and the in-game web page as a player runs them, from the launcher;
 * then the switch of language that the settings rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsJobsTest {
	/**
	 * The activity returned by Launcher.start; its resource configuration shows which language is
	 * in use after a switch.
	 */
	private Game game;
	/**
	 * The JVM default Locale as it was before the test, restored in stop().
	 */
	private Locale locale;

	@Before
	public void keepLocale() {
		locale = Locale.getDefault();
	}

	@After
	public void stop() {
		// Stopping the game comes before restoring the locale, so nothing the game still runs can
		// set it again afterwards.
		Launcher.stop();
		Locale.setDefault(locale);
	}

	/**
	 * Used once per test and again after a new game is confirmed, because the restart is what
	 * loads the fresh island.
	 */
	private void start() throws Exception {
		game = Launcher.start();
		dismissNotices();
	}

	@Test
	public void settingsAreKeptTheLanguageSwitchesAndANewGameStartsOver() throws Exception {
		start();
		// some play first
		GameState.substractCash(5000);
		// Music, effects and push notifications are all turned off here, but only music is checked
		// now; the other two are checked after the switch, which shows they survive it.
		press(R.id.button_settings);
		click(view(Settings.class, R.id.button_music));
		click(view(Settings.class, R.id.button_sfx));
		click(view(Settings.class, R.id.button_pushnotifications));
		assertEquals(GameActivity.string("option_music_off"), text(Settings.class, R.id.button_music));
		assertFalse(SoundManager.isMusicOn());

		// German: every window closes, the locale changes and the HUD is built again
		click(view(Settings.class, R.id.button_language));
		// The settings button from before the switch is kept: afterwards hud returns a different
		// view and the old one is no longer shown, which proves the HUD was built again.
		View settingsButton = hud(R.id.button_settings);
		GridView languages = (GridView) view(LanguageSelector.class, R.id.language_grid);
		// Item 3 of the grid is the language whose code the next assertions expect to be "de";
		// position and id are both 3.
		languages.performItemClick(languages.getChildAt(3), 3, 3);
		// Lets the work queued by the switch run before windows and locale are checked.
		Launcher.idle(0);
		assertFalse(Settings.isOpen() || LanguageSelector.isOpen());
		assertEquals("de", game.getResources().getConfiguration().locale.getLanguage());
		assertNotSame(settingsButton, hud(R.id.button_settings));
		assertFalse(settingsButton.isShown());

		// the window shows what was stored, in German
		press(R.id.button_settings);
		// Only this label is compared with a literal German text, so it proves both the stored
		// setting and the new language at once.
		assertEquals("Musik: aus", text(Settings.class, R.id.button_music));
		assertEquals(GameActivity.string("option_sfx_off"), text(Settings.class, R.id.button_sfx));
		assertEquals(GameActivity.string("option_push_notifications_off"), text(Settings.class, R.id.button_pushnotifications));
		assertEquals("Deutsch", text(Settings.class, R.id.button_language_text));

		// a new game, once confirmed, starts again from the seed island
		click(view(Settings.class, R.id.button_newgame));
		// Confirming starts a new game; the restart then shows the seed island's 19 units and
		// 300000 cash, so the 5000 spent earlier is gone, music is on again and no locale is
		// stored.
		click(view(Dialog.class, R.id.dialog_ok));
		Launcher.stop();
		start();
		assertEquals(19, GameState.getUnits().size());
		assertEquals(300000, GameState.getAmountCash());
		assertTrue(SoundManager.isMusicOn());
		assertNull(GameActivity.dcm.getGameStateProperty("locale"));
		// the push setting belongs to the device, not to the island
		assertFalse(GameActivity.pushNotificationsEnabled());
	}

	/**
	 * A regional language switches to the locale of its language and is kept; a blank one or the
	 * one in use changes nothing.
	 */
	@Test
	public void aLanguageSwitchesTheLocaleAndIsKept() {
		// "pt_BR" sets only the language "pt" in the resources, while the full tag is stored under
		// "locale" and returned by getActiveLocale.
		Game game = TestIsland.load();
		game.setLocale("pt_BR");
		assertEquals("pt", game.getResources().getConfiguration().locale.getLanguage());
		assertEquals("pt_BR", GameActivity.dcm.getGameStateProperty("locale"));
		assertEquals("pt_BR", game.getActiveLocale());
		game.setLocale("zh_TW");
		// "zh_TW" resolves to the predefined zh-TW constant, with its country kept.
		assertEquals(Locale.TRADITIONAL_CHINESE, game.getResources().getConfiguration().locale);
		// A blank tag leaves the stored "zh_TW" as it was.
		game.setLocale(" ");
		assertEquals("zh_TW", GameActivity.dcm.getGameStateProperty("locale"));
		// The stored value is cleared and the locale in use is set again; the store stays "", so
		// nothing is written when the locale does not change.
		GameActivity.dcm.setGameStateProperty("locale", "");
		game.setLocale("zh_TW");
		assertEquals("", GameActivity.dcm.getGameStateProperty("locale"));
	}

	/**
	 * An effect's player is released once the effect has had its ten seconds
	 */
	@Test
	public void anEffectsPlayerIsReleasedWhenItHasPlayed() throws Exception {
		TestIsland.load();
		// Every media source reports a 1000 ms duration and no preparation delay, so players can
		// be prepared and started under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SoundManager.resume();
		SoundManager.playSfx(R.raw.build);
		// The last entry of SoundManager's private "playing" list is the effect just started; its
		// player and timer are reached by reflection.
		List<?> playing = (List<?>) Launcher.get(SoundManager.class, "playing");
		Object effect = playing.get(playing.size() - 1);
		MediaPlayer player = (MediaPlayer) field(effect.getClass(), "player").get(effect);
		// The timer's start is moved 11000 ms back, one second past the ten-second limit, so the
		// next playSfx finds the first effect expired and releases its player, which ends in
		// State.END.
		field(Timer.class, "startMillis").set(field(effect.getClass(), "timer").get(effect), System.currentTimeMillis() - 11000);
		SoundManager.playSfx(R.raw.demolish);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	/**
	 * getDeclaredField finds only fields declared by that class itself; setAccessible lets private
	 * ones be read and written.
	 */
	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void theTwitterAndFacebookPagesOpenInTheGame() throws Exception {
		// the loading screen's Twitter link, while the island loads
		final String[] twitter = new String[1];
		// The loading screen is only up while the island loads, so the click is posted 3000 ms
		// ahead to run during start(); the URL goes out through a one-element array because the
		// anonymous Runnable can only capture effectively final locals.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				GameActivity.mLoadingScreen.findViewById(R.id.twitter).performClick();
				// If the page did not open, twitter[0] stays null and the assertion after start
				// fails.
				if (WebView.isOpen()) {
					android.webkit.WebView page = (android.webkit.WebView) GameActivity.mLoadingScreen.getRootView().findViewById(R.id.webview_content);
					twitter[0] = shadowOf(page).getLastLoadedUrl();
					WebView.close();
				}
			}
		}, 3000);
		start();
		assertEquals(GameActivity.string("TWITTER_URL"), twitter[0]);

		// in the game, the page that the Facebook window links to
		press(R.id.button_facebook);
		// The window's Facebook button closes the status window and opens the web window in its
		// place.
		click(view(FacebookStatus.class, R.id.button_facebook));
		assertFalse(FacebookStatus.isOpen());
		assertTrue(WebView.isOpen());
		assertEquals("Facebook", text(WebView.class, R.id.webview_title));
		android.webkit.WebView page = (android.webkit.WebView) view(WebView.class, R.id.webview_content);
		assertEquals(GameActivity.string("FACEBOOK_URL"), shadowOf(page).getLastLoadedUrl());
		// The loading indicator stays shown until onPageFinished is called by hand on the
		// WebViewClient the shadow holds.
		View loading = view(WebView.class, R.id.webview_loading);
		assertTrue(loading.isShown());
		shadowOf(page).getWebViewClient().onPageFinished(page, GameActivity.string("FACEBOOK_URL"));
		assertFalse(loading.isShown());

		click(view(WebView.class, R.id.close));
		assertFalse(WebView.isOpen());
	}
}
