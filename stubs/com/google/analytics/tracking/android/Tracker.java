// Stand-in for Google Analytics v2: a tracker; events are logged and dropped, nothing is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private String campaign;
	private String referrer;

	public void sendEvent(String category, String action, String label, Long value) {
		Log.v("GoogleAnalytics", category+" / "+action+" / "+label+" / "+value);
	}

	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}
}
