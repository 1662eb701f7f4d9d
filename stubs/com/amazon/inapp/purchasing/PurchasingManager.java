// Stand-in for Amazon In-App Purchasing (v1): no Amazon store here, so every purchase answers unpaid.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PurchasingManager {

	private static PurchasingObserver observer;
	private static final String userId = UUID.randomUUID().toString();

	/**
	 * One observer at a time: the last one registered gets the responses.
	 */
	public static void registerObserver(PurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static void initiateGetUserIdRequest() {
		post(new Runnable() {
			public void run() {
				observer.onGetUserIdResponse(new GetUserIdResponse(userId));
			}
		});
	}

	/**
	 * The buyer never pays: the response fails and carries no receipt.
	 */
	public static void initiatePurchaseRequest(String sku) {
		post(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null));
			}
		});
	}

	// responses arrive later on the main thread, and only while an observer is registered
	private static void post(final Runnable response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (observer != null) {
					response.run();
				}
			}
		});
	}
}
