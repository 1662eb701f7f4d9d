/*
 * Schedules the game's reminder notifications through AlarmManager and posts them when they go
 * off. create() sets one broadcast per flag when the player leaves, each aimed back at this
 * receiver; onReceive() turns the flag and message extras into a status-bar notification through
 * showNotification(), and reset() cancels the pending ones when the player returns. The flag is
 * both the alarm's request code and the notification id, so each kind has at most one pending
 * alarm and one notification at a time. One stored "push" switch, on by default, gates both
 * scheduling and posting.
 */
package game;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

/**
 * The notifications of the game: set when the player leaves, posted when they go off, cleared when
 * the player is back; the player can turn them off.
 */
public class GameAlarm extends BroadcastReceiver implements interfaces.Alarm {

	/**
	 * Also the id of messages posted straight from the game; create() never schedules it, so
	 * reset() leaves it out.
	 */
	public static final int FLAG_MESSAGE = 0;
	public static final int FLAG_ACCOMODATIONS = 1;
	public static final int FLAG_AIRPLANES = 2;
	public static final int FLAG_DAILY_REWARD = 3;
	public static final int FLAG_WE_MISS_YOU = 4;

	private static final String PREFERENCES = "alarm";
	private static final String CHANNEL = "game";

	public void create(Activity activity) {
		if (!pushNotificationsEnabled() || GameActivity.dcm == null) return;
		// A negative delay moves the cut-off into the future: ready within that many minutes.
		if (GameState.allProfitIsCollectable(-60))
			set(activity, FLAG_ACCOMODATIONS, activity.getString(R.string.notification_accomodations_ready), 60);
		if (GameState.allAirplanesAreReady(-30))
			set(activity, FLAG_AIRPLANES, activity.getString(R.string.notification_airplanes_ready), 30);
		set(activity, FLAG_DAILY_REWARD, activity.getString(R.string.notification_daily_reward), 24 * 60);
		set(activity, FLAG_WE_MISS_YOU, activity.getString(R.string.notification_we_miss_you), 3 * 24 * 60);
	}

	public void reset(Activity activity) {
		AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Runs flags 1 to 4. A PendingIntent built with an empty message still matches the
		// scheduled one, because matching compares the request code and target but not the extras.
		for (int flag = FLAG_ACCOMODATIONS; flag <= FLAG_WE_MISS_YOU; flag++)
			manager.cancel(intent(activity, flag, ""));
	}

	public void removeNotificationsFromStatusBar(Activity activity) {
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public void showMessageInStatusbar(String message) {
		showNotification(GameActivity.instance, FLAG_MESSAGE, message);
	}

	public boolean showNotification(Context context, int flag, String message) {
		// When the switch is off nothing is posted and false is returned. onReceive passes its own
		// context here, so an alarm that goes off with the game closed still reads the switch.
		if (!enabled(context)) return false;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		builder.setSmallIcon(R.drawable.icon).setContentTitle(context.getString(R.string.app_name)).setContentText(message).setAutoCancel(true);
		// Without a launch intent the notification opens nothing when tapped.
		if (open != null) builder.setContentIntent(PendingIntent.getActivity(context, flag, open, PendingIntent.FLAG_IMMUTABLE));
		// Posting again under the same flag replaces the earlier notification of that kind.
		manager.notify(flag, builder.build());
		return true;
	}

	public void togglePushNotifications() {
		// The new value counts for the next create() and showNotification().
		preferences(GameActivity.instance).edit().putBoolean("push", !pushNotificationsEnabled()).apply();
	}

	public boolean pushNotificationsEnabled() {
		return enabled(GameActivity.instance);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing flag extra falls back to FLAG_MESSAGE.
		showNotification(context, intent.getIntExtra("flag", FLAG_MESSAGE), intent.getStringExtra("message"));
	}

	private static boolean enabled(Context context) {
		return preferences(context).getBoolean("push", true);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static PendingIntent intent(Context context, int flag, String message) {
		Intent intent = new Intent(context, GameAlarm.class).putExtra("flag", flag).putExtra("message", message);
		// FLAG_UPDATE_CURRENT puts the new message into an existing PendingIntent of the same
		// flag.
		return PendingIntent.getBroadcast(context, flag, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Setting an alarm for an equal PendingIntent replaces the earlier one, so a second create()
	 * moves each reminder instead of adding one. RTC goes off by wall-clock time without waking
	 * the device. Example: 30 minutes adds 1,800,000 ms to now.
	 */
	private static void set(Context context, int flag, String message, int minutes) {
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + minutes * 60000L, intent(context, flag, message));
	}
}
