// Stand-in for the store helper's purchase value (see IabHelper): a product and its order id.
package com.drateno.library.purchase3;

public class Purchase {

	String mSku;
	String mOrderId;

	public Purchase(String sku, String orderId) {
		mSku = sku;
		mOrderId = orderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}
}
