// Stand-in for Amazon In-App Purchasing (v1): the observer that PurchasingManager answers.
package com.amazon.inapp.purchasing;

public interface PurchasingObserver {

	void onGetUserIdResponse(GetUserIdResponse response);

	void onPurchaseResponse(PurchaseResponse response);
}
