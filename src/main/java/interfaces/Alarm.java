package interfaces;

import android.app.Activity;
import android.content.Context;

/**
 * Notifications of the game: set when the player leaves, cleared when the player is back.
 */
public interface Alarm {

	/**
	 * Sets the notifications that go off while the player is away
	 */
	public void create(Activity activity);

	/**
	 * Cancels the notifications that were set
	 */
	public void reset(Activity activity);

	public void removeNotificationsFromStatusBar(Activity activity);

	public void showMessageInStatusbar(String message);

	/**
	 * Returns true if the notification was shown
	 */
	public boolean showNotification(Context context, int flag, String message);

	public void togglePushNotifications();

	public boolean pushNotificationsEnabled();
}
