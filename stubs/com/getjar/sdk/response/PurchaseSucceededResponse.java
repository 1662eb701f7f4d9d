// Stand-in for the GetJar SDK: the result of a paid purchase, sent in the receiver's bundle (the stand-in never sends one).
package com.getjar.sdk.response;

import java.io.Serializable;

public class PurchaseSucceededResponse implements Serializable {

	private final String productId;

	public PurchaseSucceededResponse(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}
}
