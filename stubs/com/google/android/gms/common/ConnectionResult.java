// Stand-in for Google Play services: result codes.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
