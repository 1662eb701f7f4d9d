// Stand-in for the GetJar SDK: the account a purchase is made with.
package com.getjar.sdk;

public class User {

	User() {
	}
}
