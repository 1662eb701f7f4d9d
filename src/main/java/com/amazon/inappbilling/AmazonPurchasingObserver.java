package com.amazon.inappbilling;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingObserver;

import common.F;

import engine.GameActivity;

/**
 * Hands a successful Amazon purchase to the game as an order. A failed one credits nothing.
 */
public class AmazonPurchasingObserver implements PurchasingObserver {

	private GameActivity activity;

	public AmazonPurchasingObserver(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		F.debug("Amazon user: "+response.getUserId());
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			// Amazon's receipts have no order id; the purchase token is unique per purchase.
			activity.handleOrder(response.getReceipt().getSku(), response.getReceipt().getPurchaseToken());
		} else {
			F.debug("Amazon purchase not completed: "+response.getPurchaseRequestStatus());
		}
	}
}
