// Stand-in for the e3roid engine's debug log.
package com.e3roid.util;

import android.util.Log;

public class Debug {
	public static final String TAG = "E3roid";

	public static void e(String message, Exception e) {
		Log.e(TAG, message, e);
	}
}
