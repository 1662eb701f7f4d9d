// Stand-in for the Facebook SDK 3.x request response.
package com.facebook;

public class Response {

	private final FacebookException error;

	Response(FacebookException error) {
		this.error = error;
	}

	/**
	 * Null when the request succeeded.
	 */
	public FacebookException getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response error: " + error + "}";
	}
}
