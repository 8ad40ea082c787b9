/* Stand-in for the store's in-app billing client: a SKU that the store sells, with its price. */
package com.android.vending.billing.utils;

public class SkuDetails
{
	private final String sku, price;

	SkuDetails(String sku, String price)
	{
		this.sku = sku;
		this.price = price;
	}

	String getSku() { return sku; }
	public String getPrice() { return price; }
}
