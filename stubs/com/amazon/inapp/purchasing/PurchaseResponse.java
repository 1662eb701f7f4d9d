// Stand-in for Amazon In-App Purchasing (v1): the answer to a purchase request.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

	public static enum PurchaseRequestStatus { SUCCESSFUL, FAILED }

	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	public PurchaseResponse(PurchaseRequestStatus status, Receipt receipt) {
		this.status = status;
		this.receipt = receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	/**
	 * Null unless the purchase succeeded.
	 */
	public Receipt getReceipt() {
		return receipt;
	}
}
