// Stand-in for the GetJar SDK: picks the account for a purchase (the device's one local account).
package com.getjar.sdk;

public class UserAuth {

	public UserAuth(GetJarContext context) {
	}

	public User ensureUser(String title) {
		return new User();
	}
}
