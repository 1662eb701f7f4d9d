// Stand-in for the Appia SDK (app wall): the wall is cached and shown locally, with nothing real in it.
package com.appia.sdk;

import android.content.Context;
import android.util.Log;

public class Appia {

	private static Appia appia;

	private int siteId;
	private boolean wallCached = false;

	public static Appia getAppia() {
		if (appia == null) {
			appia = new Appia();
		}
		return appia;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public void cacheAppWall(Context context) {
		wallCached = true;
	}

	public void displayWall(Context context) {
		Log.d("Appia", wallCached ? "app wall shown for site "+siteId : "app wall not cached yet");
	}
}
