// Stand-in for Amazon In-App Purchasing (v1): the answer to a user id request.
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {

	private final String userId;

	public GetUserIdResponse(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
