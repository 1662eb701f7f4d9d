package com.galtafen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtafen.model.GaltaFenSponsoredBy;
import com.galtafen.model.RequestGuard;

import galtafenserver.GaltaFenServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the SDK's tests and example share: an app's activity to call the SDK from, the ad-server
 * stand-in, and a listener that writes down every callback it gets.
 */
class SdkHost implements GaltaFenEventListener, GaltaFenCountListener, GaltaFenGetPointsListener, GaltaFenSposnoredByListener {
	final List<String> events = new ArrayList<String>();
	final Activity activity;
	final GaltaFenServer server;
	GaltaFenSponsoredBy sponsoredBy;

	/**
	 * A fresh SDK (not initialised, no points request running) and a running server.
	 */
	SdkHost(Properties settings) throws Exception {
		GaltaFen.initialized = false;
		GaltaFen.eventListener = null;
		RequestGuard.running = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = new GaltaFenServer(activity.getString(activity.getResources().getIdentifier("galtafen_server", "string",
				activity.getPackageName())), settings);
		server.start();
	}

	/**
	 * Runs the main thread's work until the condition holds (or fails after 10 s).
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	void waitForEvents(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return events.size() >= count;
			}
		});
	}

	/**
	 * The next activity that the SDK starts, created and shown.
	 */
	<T extends Activity> T nextActivity(Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		if (!started[0].getComponent().getClassName().equals(type.getName())) fail("started " + started[0].getComponent());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/**
	 * The first view of the type under root, or null.
	 */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * The first view under root whose text starts with the given text, or null.
	 */
	static View findText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Override
	public void onInitialised() {
		events.add("initialised");
	}

	@Override
	public void onClosePopup() {
		events.add("closed");
	}

	@Override
	public void onCountRetrieved(int count) {
		events.add("count " + count);
	}

	@Override
	public void onPointsRetrieved(double points) {
		events.add("points " + points);
	}

	@Override
	public void onSponsoredByRetrieved(GaltaFenSponsoredBy sponsoredBy) {
		this.sponsoredBy = sponsoredBy;
		events.add("sponsored by " + sponsoredBy.getBrandName());
	}

	@Override
	public void onError(GaltaFenError error) {
		events.add("error " + error.name());
	}
}
