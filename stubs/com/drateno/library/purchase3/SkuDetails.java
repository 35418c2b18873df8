// Stand-in for the store helper's product details (see IabHelper): a product and its price text.
package com.drateno.library.purchase3;

public class SkuDetails {

	String mSku;
	String mPrice;

	SkuDetails(String sku, String price) {
		mSku = sku;
		mPrice = price;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
