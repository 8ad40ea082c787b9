/* Stand-in for the store's in-app billing client: what the store says the user owns and what it sells. */
package com.android.vending.billing.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	void addPurchase(Purchase purchase) { purchases.put(purchase.getSku(), purchase); }
	void addSkuDetails(SkuDetails details) { skuDetails.put(details.getSku(), details); }

	public boolean hasPurchase(String sku) { return purchases.containsKey(sku); }
	public SkuDetails getSkuDetails(String sku) { return skuDetails.get(sku); }
}
