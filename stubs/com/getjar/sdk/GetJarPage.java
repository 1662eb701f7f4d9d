// Stand-in for the GetJar SDK: the purchase page; it shows nothing and nobody pays, so no PurchaseSucceededResponse reaches the receiver.
package com.getjar.sdk;

import android.util.Log;

public class GetJarPage {

	private ConsumableProduct product;

	public GetJarPage(GetJarContext context) {
	}

	public void setProduct(ConsumableProduct product) {
		this.product = product;
	}

	public void showPage() {
		Log.d("GetJar", "purchase page for "+product.productId+" ("+product.name+", "+product.amount+" GetJar gold): not paid");
	}
}
