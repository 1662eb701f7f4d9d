// Stand-in for the InMobi SDK: its log level setting.
package com.inmobi.commons.internal;

import com.inmobi.commons.InMobi;

public class IMCommonUtil {

	private static InMobi.LOG_LEVEL logLevel;

	public static void setLogLevel(InMobi.LOG_LEVEL level) {
		logLevel = level;
	}
}
