/*
 * Callbacks that aPurchase invokes for product queries and purchase outcomes; subclasses implement
 * all five.
 */
package com.drateno.library.purchase3;

abstract public class aPurchaseDelegate {
	abstract public void productsReceived(Inventory productDetails);
	abstract public void productsReceiveFailed();
	abstract public void purchaseCompleted(String id, Purchase store_data);
	abstract public void purchaseFailed();
	abstract public void purchaseCancelled();
}
