/* Stand-in for the store's in-app billing client; the store is not rebuilt here. It answers unpaid:
 * it owns nothing until a test's own call to setOwned, and sells only what that call grants. */
package com.android.vending.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper
{
	// the store's catalogue: SKU and price
	private static final String CATALOGUE_SKU = "icon_pack", CATALOGUE_PRICE = "$0.99";
	private static final Set<String> owned = new HashSet<String>();

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey)
	{
	}

	/** For tests only: makes the store own (or no longer own) a SKU. */
	public static void setOwned(String sku, boolean isOwned)
	{
		if (isOwned) owned.add(sku);
		else owned.remove(sku);
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
	{
		Inventory inventory = new Inventory();
		for (String sku : owned) inventory.addPurchase(new Purchase(sku));
		if (querySkuDetails && moreSkus.contains(CATALOGUE_SKU)) inventory.addSkuDetails(new SkuDetails(CATALOGUE_SKU, CATALOGUE_PRICE));
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		if (owned.contains(sku)) listener.onIabPurchaseFinished(new IabResult(0, "Success."), new Purchase(sku));
		else listener.onIabPurchaseFinished(new IabResult(1, "Purchase not made: unpaid."), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// the stand-in starts no store activity, so no result is its own
		return false;
	}

	public void dispose()
	{
	}
}
