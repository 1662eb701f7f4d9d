/*
 * Builds a Game activity by hand and points GameActivity, Database and a new DataManager at it.
 * ApiManager.isPayingUser then talks to a GameServer whose settings name two apps and one offer.
 * After the server stops, SparkSocAppManager answers from what that call stored. The offered
 * package is then installed through Robolectric's package manager to see the offer and the
 * not-installed list change, and the Intent that opens the store is inspected.
 */
package managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import data.Database;

import engine.GameActivity;

import game.Game;
import game.GameAlarm;

import java.util.ArrayList;
import java.util.Properties;

import managers.SparkSocAppManager.ReferrerSource;
import managers.SparkSocAppManager.SparkSocApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/**
 * The studio's other apps as the game-server stand-in names them: installed ones are not
 * promoted, and the store opens with the game and the place the app was picked as referrer.
 */
@RunWith(RobolectricTestRunner.class)
public class SparkSocAppManagerTest {

	/**
	 * Package names in list order; ArrayList.toString prints them as [a, b].
	 */
	private static ArrayList<String> packages(ArrayList<SparkSocApp> apps) {
		ArrayList<String> packages = new ArrayList<String>();
		for (SparkSocApp app : apps) packages.add(app.getPackageName());
		return packages;
	}

	@Test
	public void installedAppsAreNotPromoted() throws Exception {
		Game game = Robolectric.buildActivity(Game.class).get();
		GameActivity.instance = game;
		GameActivity.init(new GameAlarm(), game.getPackageName(), GameActivity.Platform.GOOGLE_PLAY, "1.0", false, false);
		Database.setContext(game);
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(game);
		// Keys app.<package> give display names, and api.appOffer picks which package is offered.
		Properties settings = new Properties();
		settings.setProperty("app.com.example.harbour", "Harbour Builder");
		settings.setProperty("app.com.example.railway", "Railway Tycoon");
		settings.setProperty("api.appOffer", "com.example.railway");
		GameServer server = new GameServer(game, GameActivity.string(game, "API_URL"), settings);
		server.start();
		try {
			ApiManager.forceNextApiCallToServer();
			// Called only to fetch the server's reply; its boolean is ignored, and the app list
			// and offer arrive with it.
			ApiManager.isPayingUser();
		} finally {
			server.stop();
		}

		// Before the install, both apps are listed and the railway app is the offer.
		assertEquals(2, SparkSocAppManager.getApps().size());
		SparkSocApp offer = SparkSocAppManager.getOffer();
		assertEquals("Railway Tycoon", offer.getDisplayName());

		// Installing the offered package leaves getApps at 2, removes the package from
		// getNotInstalledApps and leaves no offer.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.railway";
		shadowOf(game.getPackageManager()).installPackage(installed);
		assertEquals(2, SparkSocAppManager.getApps().size());
		assertEquals("[com.example.harbour]", packages(SparkSocAppManager.getNotInstalledApps()).toString());
		assertNull(SparkSocAppManager.getOffer());

		// The offer held from before the install still opens the store; the market URI carries the
		// package as id, and a referrer with the game's package as utm_source and PROMO as
		// lower-case utm_campaign.
		offer.openInAppStore(ReferrerSource.PROMO);
		Intent intent = shadowOf(game).getNextStartedActivity();
		Uri uri = intent.getData();
		assertEquals("market", uri.getScheme());
		assertEquals("com.example.railway", uri.getQueryParameter("id"));
		assertEquals("utm_source=" + game.getPackageName() + "&utm_campaign=promo", uri.getQueryParameter("referrer"));
	}
}
