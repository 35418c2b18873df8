// Stand-in for the store helper's inventory (see IabHelper): SKU details and owned purchases,
// each keyed by SKU in the order they were added.
package com.drateno.library.purchase3;

import java.util.LinkedHashMap;

public class Inventory {

	LinkedHashMap<String, SkuDetails> mSkuDetails = new LinkedHashMap<String, SkuDetails>();
	LinkedHashMap<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

	public String[] getSkus() {
		return mSkuDetails.keySet().toArray(new String[0]);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuDetails.get(sku);
	}

	public String[] purchases() {
		return mPurchases.keySet().toArray(new String[0]);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
