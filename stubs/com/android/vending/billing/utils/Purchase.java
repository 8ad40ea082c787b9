/* Stand-in for the store's in-app billing client: an owned SKU. */
package com.android.vending.billing.utils;

public class Purchase
{
	private final String sku;

	Purchase(String sku) { this.sku = sku; }

	public String getSku() { return sku; }
}
