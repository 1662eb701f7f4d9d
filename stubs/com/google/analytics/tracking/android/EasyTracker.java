// Stand-in for Google Analytics v2 (EasyTracker): activity starts and stops go to the one tracker as events.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static EasyTracker instance;

	private Context context;

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public static Tracker getTracker() {
		return GoogleAnalytics.getInstance(getInstance().context).getDefaultTracker();
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public void activityStart(Activity activity) {
		getTracker().sendEvent("Activity", "Start", activity.getClass().getSimpleName(), null);
	}

	public void activityStop(Activity activity) {
		getTracker().sendEvent("Activity", "Stop", activity.getClass().getSimpleName(), null);
	}
}
