package managers;

import static game.Launcher.click;
import static game.Launcher.dismissNotices;
import static game.Launcher.get;
import static game.Launcher.hud;
import static game.Launcher.item;
import static game.Launcher.logged;
import static game.Launcher.set;
import static game.Launcher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarix.ciabasis.R;
import com.supersonicads.sdk.SupersonicAds;
import com.tapjoy.TapjoyConnect;

import common.F;

import definitions.VideoAdReward;

import engine.GameActivity;

import game.Game;
import game.GameAlarm;
import game.GameState;
import game.Launcher;

import gui.GetJarPurchaseOptions;
import gui.LevelUp;
import gui.MoneyReceived;
import gui.OfferwallDialog;
import gui.ShopMenu;

import java.util.HashSet;

import objects.TestIsland;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The ads as a player meets them, from the launcher: the loading screen's banner, offer wall and
 * video or app wall, the offer wall of the treasures tab and of its dialog, a video for free gold;
 * then the rules of pay-per-action and interstitials.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AdJobsTest {
	private Game game;
	private long sessionStart;

	@Before
	public void keepSessionStart() throws ReflectiveOperationException {
		sessionStart = (Long) get(GameActivity.class, "startTime");
	}

	@After
	public void stop() throws ReflectiveOperationException {
		Launcher.stop();
		set(GameActivity.class, "startTime", sessionStart);
	}

	/** The session has lasted that many minutes */
	private static void played(int minutes) throws ReflectiveOperationException {
		set(GameActivity.class, "startTime", System.currentTimeMillis() - minutes * 60000L - 1000);
	}

	@Test
	public void fromTheLoadingScreenToTheVideoForFreeGold() throws Exception {
		// while the island loads, the player taps the loading screen's offer wall; the second
		// button offers a video for gold, or the app wall when the video network has none
		final boolean[] loadingScreen = new boolean[4];
		final Handler main = new Handler(Looper.getMainLooper());
		main.postDelayed(new Runnable() {
			public void run() {
				View screen = GameActivity.mLoadingScreen;
				loadingScreen[0] = ((ViewGroup) screen.findViewById(R.id.banner)).getChildCount() == 1;
				screen.findViewById(R.id.offerwall1).performClick();
				loadingScreen[1] = GetJarPurchaseOptions.isOpen();
				WindowManager.closeAll();
				loadingScreen[2] = ((TextView) screen.findViewById(R.id.offerwall2_text)).getText().equals(GameActivity.instance.getString(R.string.free_gold));
				VungleManager.onActivityPause();
				main.postDelayed(new Runnable() {
					public void run() {
						View screen = GameActivity.mLoadingScreen;
						loadingScreen[3] = ((TextView) screen.findViewById(R.id.offerwall2_text)).getText().equals(GameActivity.instance.getString(R.string.more_games));
						screen.findViewById(R.id.offerwall2).performClick();
						VungleManager.onActivityResume();
					}
				}, 1500);
			}
		}, 3000);
		// the dialog shows once in a process
		set(OfferwallDialog.class, "check", true);
		game = Launcher.start();
		dismissNotices();
		assertTrue("banner", loadingScreen[0]);
		assertTrue("offer wall", loadingScreen[1]);
		assertTrue("video", loadingScreen[2]);
		assertTrue("app wall", loadingScreen[3] && logged("Appia", "app wall shown"));
		assertEquals("1", GameActivity.dcm.getGameStateProperty("interstitualIntentions"));

		// the treasures tab's first tile
		click(hud(R.id.button_build));
		click(view(ShopMenu.class, R.id.option1));
		click(item(view(ShopMenu.class, R.id.grid), 0));
		assertFalse(ShopMenu.isOpen());
		assertTrue(GetJarPurchaseOptions.isOpen());
		click(view(GetJarPurchaseOptions.class, R.id.background));

		// after two minutes with the tutorial done, the offer wall's own dialog
		GameActivity.dcm.setGameStateProperty("tutorialIsFinished", 1);
		played(2);
		for (int i = 0; i < 10 && !OfferwallDialog.isOpen(); i++) {
			dismissNotices();
			Launcher.idle(1100);
		}
		click(view(OfferwallDialog.class, R.id.button_yes));
		assertTrue(GetJarPurchaseOptions.isOpen());
		click(view(GetJarPurchaseOptions.class, R.id.background));

		// the quests row, updated each second, starts with a video: watched, its gold and the
		// first video reward come in
		Launcher.idle(1100);
		dismissNotices();
		long gold = GameState.getAmountGold();
		click(((ViewGroup) hud(R.id.quests)).getChildAt(0));
		assertTrue(MoneyReceived.isOpen());
		assertEquals(gold + SupersonicAds.VIDEO_CREDITS + VideoAdReward.get().getGoldReward(0), GameState.getAmountGold());
	}

	/**
	 * Levels 5 and 10 report their action to Tapjoy, other levels none. Every fifth level's
	 * window, once closed, counts towards an interstitial: on a phone every third shows, or any
	 * once twelve hours have passed since the last.
	 */
	@Test
	public void levelsFiveAndTenPayPerActionAndInterstitialsCome() throws Exception {
		game = TestIsland.load();
		GameActivity.init(new GameAlarm(), game.getPackageName(), GameActivity.Platform.GOOGLE_PLAY, "1.0", false, false);
		AdManager.init();
		// the stand-in counts an action once in a process
		set(TapjoyConnect.class, "completedActions", new HashSet<String>());
		ShadowLog.clear();
		for (int level : new int[] { 4, 5, 6, 10 }) {
			LevelUp.open(level);
			LevelUp.close();
		}
		assertEquals(2, ShadowLog.getLogsForTag("Tapjoy").size());
		assertTrue(logged("Tapjoy", GameActivity.string("TAPJOY_PPA_LEVEL_5")));
		assertTrue(logged("Tapjoy", GameActivity.string("TAPJOY_PPA_LEVEL_10")));

		// the closes at levels 5 and 10 counted; every third shows
		assertEquals("2", GameActivity.dcm.getGameStateProperty("interstitualIntentions"));
		AdManager.showInterstitual(5);
		Launcher.idle(0);
		assertNull(GameActivity.dcm.getGameStateProperty("interstitualLastShown"));
		AdManager.showInterstitual(5);
		Launcher.idle(0);
		long shown = F.toLong(GameActivity.dcm.getGameStateProperty("interstitualLastShown"), 0);
		assertTrue(shown > 0);
		AdManager.showInterstitual(5);
		Launcher.idle(0);
		assertEquals(shown, F.toLong(GameActivity.dcm.getGameStateProperty("interstitualLastShown"), 0));
		GameActivity.dcm.setGameStateProperty("interstitualLastShown", F.getYYYYMMDDHHSS(-13 * 3600));
		AdManager.showInterstitual(5);
		Launcher.idle(0);
		assertTrue(F.toLong(GameActivity.dcm.getGameStateProperty("interstitualLastShown"), 0) > F.getYYYYMMDDHHSS(-60));
	}
}
