// Stand-in for the Facebook SDK 3.x session: a local sign-in as the player that the FACEBOOK_PLAYER_* settings name.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Signing in opens the session at once, with the permissions asked for, and remembers it, so the
 * next start opens it again without a login. Status callbacks run on the main thread.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}
	}

	private static final String PREFERENCES = "com.facebook.standin";
	private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private static Session activeSession;

	private final Context context;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private Date expirationDate;

	private Session(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Reopens the remembered sign-in. Without one, only a login (allowLoginUI) opens a session;
	 * otherwise there is no active session and this returns null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		SharedPreferences preferences = preferences(activity);
		if (!preferences.contains("permissions") && !allowLoginUI) {
			activeSession = null;
			return null;
		}
		return open(activity, Arrays.asList(preferences.getString("permissions", "").split(",")), callback);
	}

	/**
	 * Signs in as the configured player with these permissions and makes the session active.
	 */
	public static Session open(Context context, List<String> permissions, StatusCallback callback) {
		Session session = new Session(context);
		session.addCallback(callback);
		for (String permission : permissions) session.grant(permission);
		session.accessToken = "local-" + setting(context, "FACEBOOK_PLAYER_ID") + "-" + System.currentTimeMillis();
		session.expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
		activeSession = session;
		session.setState(SessionState.OPENED);
		return session;
	}

	/**
	 * Signs out and forgets the sign-in.
	 */
	public void closeAndClearTokenInformation() {
		preferences(context).edit().clear().commit();
		accessToken = null;
		setState(SessionState.CLOSED);
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	/**
	 * The local sign-in starts no activity, so there is no result to take.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Granted at once.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) grant(permission);
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", token:" + accessToken + ", permissions:" + permissions + "}";
	}

	Context getContext() {
		return context;
	}

	/**
	 * The signed-in player, from the FACEBOOK_PLAYER_ID, _NAME and _EMAIL settings.
	 */
	GraphUser getPlayer() {
		GraphUser user = new GraphUser(setting(context, "FACEBOOK_PLAYER_ID"), setting(context, "FACEBOOK_PLAYER_NAME"));
		user.setProperty("email", setting(context, "FACEBOOK_PLAYER_EMAIL"));
		return user;
	}

	/**
	 * The player's friends, from the FACEBOOK_FRIENDS setting: "id:name" pairs joined by commas.
	 */
	List<GraphUser> getFriends() {
		List<GraphUser> friends = new ArrayList<GraphUser>();
		for (String friend : setting(context, "FACEBOOK_FRIENDS").split(",")) {
			int colon = friend.indexOf(':');
			if (colon > 0) friends.add(new GraphUser(friend.substring(0, colon).trim(), friend.substring(colon + 1).trim()));
		}
		return friends;
	}

	private void grant(String permission) {
		if (permission.length() > 0 && !permissions.contains(permission)) permissions.add(permission);
		preferences(context).edit().putString("permissions", String.join(",", permissions)).commit();
	}

	private void setState(final SessionState newState) {
		state = newState;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, null);
				}
			});
		}
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static String setting(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}
}
