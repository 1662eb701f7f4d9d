// Stand-in for the GetJar SDK: a product bought with GetJar gold.
package com.getjar.sdk;

public class ConsumableProduct {

	final String productId;
	final String name;
	final int amount;

	public ConsumableProduct(String productId, String name, String description, int amount) {
		this.productId = productId;
		this.name = name;
		this.amount = amount;
	}
}
