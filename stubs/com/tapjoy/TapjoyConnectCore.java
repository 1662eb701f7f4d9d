// Stand-in for the Tapjoy SDK: the device id that a connect sets ("" before one).
package com.tapjoy;

public class TapjoyConnectCore {

	static String deviceId = "";

	public static String getDeviceID() {
		return deviceId;
	}
}
