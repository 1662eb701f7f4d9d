// Stand-in for the GetJar SDK (purchases paid with GetJar gold): no GetJar service here, so every purchase answers unpaid.
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarManager {

	/**
	 * The receiver would get the paid purchases; here none is ever paid.
	 */
	public static GetJarContext createContext(String appToken, String encryptionKey, Context context, ResultReceiver receiver) throws InterruptedException {
		return new GetJarContext();
	}
}
