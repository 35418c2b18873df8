// Stand-in for the store's in-app billing helper (a billing service is not rebuilt). It answers
// the details of the SKUs it is asked for, knowing no prices, and owns nothing (unpaid) unless a
// test's own call adds an owned purchase. Answers come later on the main looper; like a store
// connection it runs one operation at a time and throws IllegalStateException when asked for
// another one, or when disposed.
package com.drateno.library.purchase3;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	static final int RESULT_OK = 0;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	static ArrayList<Purchase> sOwned = new ArrayList<Purchase>();

	Handler mHandler;
	boolean mDisposed;
	boolean mAsyncInProgress;

	public IabHelper(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * For tests only: the store holds this purchase as owned until it is consumed.
	 */
	public static void addOwnedPurchase(Purchase purchase) {
		sOwned.add(purchase);
	}

	void startAsync() {
		if (mDisposed || mAsyncInProgress) {
			throw new IllegalStateException(mDisposed ? "disposed" : "another operation is in progress");
		}
		mAsyncInProgress = true;
	}

	public void querySkuDetailsAsync(List<String> skus, final QueryInventoryFinishedListener listener) {
		startAsync();
		final Inventory inv = new Inventory();
		for (String sku : skus) {
			inv.mSkuDetails.put(sku, new SkuDetails(sku, ""));
		}
		mHandler.post(new Runnable() {
			public void run() {
				mAsyncInProgress = false;
				listener.onQueryInventoryFinished(new IabResult(RESULT_OK), inv);
			}
		});
	}

	public void checkForPendingPurchases(final QueryInventoryFinishedListener listener) {
		startAsync();
		final Inventory inv = new Inventory();
		for (Purchase purchase : sOwned) {
			inv.mPurchases.put(purchase.getSku(), purchase);
		}
		mHandler.post(new Runnable() {
			public void run() {
				mAsyncInProgress = false;
				listener.onQueryInventoryFinished(new IabResult(RESULT_OK), inv);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		startAsync();
		// Ownership here is only the static list that addOwnedPurchase fills, matched with
		// Purchase.equals, while the Play store checks ownership on its own side and answers 8,
		// item not owned, itself.
		final boolean owned = sOwned.remove(purchase);
		mHandler.post(new Runnable() {
			public void run() {
				mAsyncInProgress = false;
				listener.onConsumeFinished(purchase, new IabResult(owned ? RESULT_OK : RESULT_ITEM_NOT_OWNED));
			}
		});
	}

	/**
	 * A consumed purchase has left the store already, so nothing remains to close.
	 */
	public void finishPurchase(Purchase purchase) {
	}

	/**
	 * This helper starts no purchase screen, so no result is its own.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mDisposed = true;
	}
}
