package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;

import com.soldarix.ciabasis.R;

import common.F;

import data.Database;

import definitions.ExpansionDefinition;

import engine.CustomExceptionHandler;
import engine.GameActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import managers.DataManager;
import managers.GCMManager;

import objects.StaticUnit;
import objects.TestIsland;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import server.GameServer;

import vehicles.OwnAirplane;

/**
 * Saving and resuming, and the crash report, from the launcher, then the rules they rest on: the
 * upgrade of an old database, the notifications of the alarm, a crash offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SavingJobsTest {
	private Application app;
	private Thread.UncaughtExceptionHandler handler;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		handler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void stop() {
		Launcher.stop();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/** The start, with the notices of a new game closed */
	private static void start() throws Exception {
		Launcher.start();
		Launcher.dismissNotices();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(NotificationManager.class);
	}

	@Test
	public void aRestartRestoresTheGameAndLeavingSetsTheNotifications() throws Exception {
		// some play: a hotel built, the plane's flight sped up for gold
		start();
		StaticUnit hotel = TestIsland.buildReady("hotel1", 33, 44);
		OwnAirplane plane = GameState.getOwnAirplanes().get(0);
		int cost = plane.getSpeedupCostGold();
		plane.speedUp();
		GameState.substractGold(cost);
		long cash = GameState.getAmountCash(), gold = GameState.getAmountGold(), diamonds = GameState.getAmountDiamonds();

		// the player leaves: the daily reward and "we miss you" are set, and go off later
		Launcher.stop();
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(2, scheduled.size());
		alarms().fireAlarm(scheduled.get(0));
		Launcher.idle(0);
		assertEquals(app.getString(R.string.notification_daily_reward), shadowOf(notifications()).getAllNotifications().get(0).extras.getString("android.text"));

		// back: the notifications go, the island, its planes and the currencies are as they were
		start();
		assertEquals(0, alarms().getScheduledAlarms().size());
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
		assertEquals(20, GameState.getUnits().size());
		assertEquals("hotel1", TestIsland.unit(hotel.getId()).getKey());
		assertEquals(Integer.valueOf(33), TestIsland.unit(hotel.getId()).getGridX());
		plane = GameState.getOwnAirplanes().get(0);
		assertEquals("rome", plane.getDestination().getKey());
		assertTrue(plane.getArrivalTimeSecondsLeft() <= 0);
		assertEquals(cash, GameState.getAmountCash());
		assertEquals(gold, GameState.getAmountGold());
		assertEquals(diamonds, GameState.getAmountDiamonds());
		// and the device is registered for pushes
		assertFalse(GameActivity.dcm.getGameStateProperty(GCMManager.PROPERTY_GCM_REGISTRATION_ID, "").equals(""));
	}

	@Test
	public void aCrashIsPostedToTheErrorApi() throws Exception {
		start();
		Thread crash = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("a crash on a game thread");
			}
		});
		crash.start();
		crash.join();
		assertEquals(1, Launcher.server.getErrors().size());
		assertTrue(Launcher.server.getErrors().get(0).contains("IllegalStateException: a crash on a game thread"));
	}

	/**
	 * Version 6 kept the grid without its border of 8 tiles and the expansion blocks one place
	 * nearer; objects with a negative id were temporary.
	 */
	@Test
	public void anOldDatabaseIsUpgradedToVersion7() {
		File file = app.getDatabasePath(app.getString(R.string.databaseName));
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE objects (id INTEGER PRIMARY KEY, key TEXT, state TEXT, gridX TEXT, gridY TEXT)");
		old.execSQL("CREATE TABLE gamestate (property TEXT, value TEXT)");
		old.execSQL("INSERT INTO objects VALUES (1, 'hangar1', '3', '43', '37'), (-2, 'road', '3', '1', '1')");
		old.execSQL("INSERT INTO gamestate VALUES ('xp', '100'), ('cash', '5000'), (?, '1'), (?, '1')",
				new Object[] { ExpansionDefinition.toGameStatePropertyName(3, 4), ExpansionDefinition.toGameStatePropertyName(6, 7) });
		old.setVersion(6);
		old.close();

		Database.setContext(app);
		DataManager dcm = new DataManager();
		GameActivity.dcm = dcm;
		dcm.init(app);
		assertEquals(7, Database.instance.getDb().getVersion());
		// no seed island over an upgraded one
		assertEquals(1, dcm.getObjectCount());
		assertEquals("51", dcm.getObjectProperties(1).get("gridX"));
		assertEquals("45", dcm.getObjectProperties(1).get("gridY"));
		assertEquals("1", dcm.getGameStateProperty(ExpansionDefinition.toGameStatePropertyName(4, 5)));
		assertEquals("1", dcm.getGameStateProperty(ExpansionDefinition.toGameStatePropertyName(7, 8)));
		assertNull(dcm.getGameStateProperty(ExpansionDefinition.toGameStatePropertyName(3, 4)));
		assertNull(dcm.getGameStateProperty(ExpansionDefinition.toGameStatePropertyName(6, 7)));
	}

	/**
	 * Always the daily reward and "we miss you"; the accommodations once six or more are ready
	 * within the hour, the planes once two or more land within half an hour. Turned off (kept for
	 * the device), nothing is set or shown.
	 */
	@Test
	public void theAlarmFollowsWhatIsReadyAndThePushSetting() {
		Game game = TestIsland.load();
		GameAlarm alarm = new GameAlarm();
		alarm.create(game);
		assertEquals(2, alarms().getScheduledAlarms().size());
		alarm.reset(game);
		assertEquals(0, alarms().getScheduledAlarms().size());

		for (int id = 30; id < 36; id++) {
			HashMap<String, String> hotel = new HashMap<String, String>();
			hotel.put("key", "hotel1");
			hotel.put("profitTimeStamp", String.valueOf(F.getYYYYMMDDHHSS(30 * 60)));
			GameActivity.dcm.saveObject(String.valueOf(id), hotel);
		}
		HashMap<String, String> plane = new HashMap<String, String>();
		plane.put("key", "plane1");
		plane.put("destination", "rome");
		plane.put("arrivalTimeStamp", String.valueOf(F.getYYYYMMDDHHSS(20 * 60)));
		((DataManager) GameActivity.dcm).saveAirplane(2, plane);
		alarm.create(game);
		ArrayList<String> texts = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms().getScheduledAlarms())
			texts.add(shadowOf(scheduled.operation).getSavedIntent().getStringExtra("message"));
		assertTrue(texts.contains(game.getString(R.string.notification_accomodations_ready)));
		assertTrue(texts.contains(game.getString(R.string.notification_airplanes_ready)));
		assertEquals(4, texts.size());
		alarm.reset(game);

		alarm.togglePushNotifications();
		assertFalse(new GameAlarm().pushNotificationsEnabled());
		alarm.create(game);
		assertEquals(0, alarms().getScheduledAlarms().size());
		assertFalse(alarm.showNotification(game, GameAlarm.FLAG_DAILY_REWARD, "later"));
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
		alarm.togglePushNotifications();
	}

	/**
	 * Offline, the report is lost but the crash still reaches the handler that was there before;
	 * a handler set again by a new activity reports once.
	 */
	@Test
	public void aCrashIsHandedOnOnceAlsoOffline() throws Exception {
		final ArrayList<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				handedOn.add(e);
			}
		});
		String url = GameActivity.string(app, "ERROR_API_URL");
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(url));
		CustomExceptionHandler again = new CustomExceptionHandler(url);
		again.uncaughtException(Thread.currentThread(), new IllegalStateException("offline"));
		assertEquals(1, handedOn.size());

		GameServer server = new GameServer(app, GameActivity.string(app, "API_URL"), new Properties());
		server.start();
		try {
			again.uncaughtException(Thread.currentThread(), new IllegalStateException("online"));
			assertEquals(1, server.getErrors().size());
			assertEquals(2, handedOn.size());
		} finally {
			server.stop();
		}
	}
}
