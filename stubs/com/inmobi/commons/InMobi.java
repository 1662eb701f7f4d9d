// Stand-in for the InMobi SDK (banners and interstitials): ads load locally and show nothing real.
package com.inmobi.commons;

import android.app.Activity;
import android.util.Log;

public class InMobi {

	public static enum LOG_LEVEL { DEBUG }

	public static void initialize(Activity activity, String propertyId) {
		Log.d("InMobi", "initialised for property "+propertyId);
	}
}
