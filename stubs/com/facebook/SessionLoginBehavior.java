// Stand-in for the Facebook SDK 3.x login behaviours (the local sign-in has no SSO).
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
