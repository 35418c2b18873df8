/*
 * Singleton wrapper that drives billing through an IabHelper and reports outcomes to a single
 * aPurchaseDelegate. createInstance builds the instance, and start creates the helper and sets the
 * availability flag. requestProducts and purchaseProduct check that flag before posting work to
 * the global handler, and dispose drops the helper. Purchases are started through the SMS pay SDK,
 * whose callbacks map directly onto delegate methods. When a connectivity broadcast reports a
 * connection, owned purchases found by the pending-purchase check are queued and consumed one at a
 * time, each consume callback reporting completion and launching the next.
 */
package com.drateno.library.purchase3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.drateno.library.basic.aGlobal;
import com.drateno.sdk.game.Drateno4GameSmsPay;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;

import java.util.ArrayList;

public class aPurchase {
	/**
	 * Set only by createInstance; getInstance returns null before that call.
	 */
	static aPurchase sInstance = null;
	aPurchaseDelegate mDelegate;
	IabHelper mHelper;
	boolean mPurchaseAvailable;
	/**
	 * Owned purchases waiting to be consumed, filled by mGotInventoryListener and drained one item
	 * per consume callback, always taken from the end of the list.
	 */
	private ArrayList<Purchase> mPurchasesToCunsume = new ArrayList<Purchase>();
	private int mLastRequest = 1000;
	
	boolean mConnectivityReceiverRegistered = false;
    
    public void setDelegate(aPurchaseDelegate delegate) {
    	mDelegate = delegate;
    }
    
    public void register() {
        // The flag stops repeated calls from registering the same receiver twice.
        if (!mConnectivityReceiverRegistered) {
        	aGlobal.getInstance().getContext().registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mConnectivityReceiverRegistered = true;
        }
    }
    
    public void unregister() {
        if (mConnectivityReceiverRegistered) {
            // unregisterReceiver throws IllegalArgumentException for a receiver the context does
            // not hold; it is swallowed so the flag is reset either way.
            try {
            	aGlobal.getInstance().getContext().unregisterReceiver(mConnectivityReceiver);
            } catch (IllegalArgumentException e) {
            }

            mConnectivityReceiverRegistered = false;
        }
    }
    
    public static void createInstance() {
    	sInstance = new aPurchase();
    }
    
    public static aPurchase getInstance() {
    	return sInstance;
    }
    
    public void start() {
    	// Only the first call creates a helper; later calls keep it until dispose sets it back to
    	// null.
    	if (mHelper == null) {
    		mHelper = new IabHelper(aGlobal.getInstance().getContext());
    		if(mHelper!=null){
    			mPurchaseAvailable = true; 
    		}
    	}
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the helper finish flows it launched; results are ignored once the helper is
        // disposed.
        if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    public void dispose() {
    	if (mHelper != null) {
    		mHelper.dispose();
    		mHelper = null;
    	}
    }
    
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
	= new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

            // Each returned sku is looked up again to get the Purchase object that goes into the
            // queue.
            String[] skus = inventory.purchases();
			
			// Queue every owned purchase for consumption
			for (int a = 0; a < skus.length; a++) {
				mPurchasesToCunsume.add(inventory.getPurchase(skus[a]));
			}
			
			if(mPurchasesToCunsume.size() > 0){
				try {
					// Only one consume starts here; mConsumeFinishedListener chains the rest. For
					// owned items A, B, C the order is C, then B, then A.
					mHelper.consumeAsync(
							mPurchasesToCunsume
							.remove(mPurchasesToCunsume.size() - 1),
							mConsumeFinishedListener);					
				} catch (IllegalStateException e) {
					// When the helper refuses the call, the whole queue is dropped, not only the
					// removed item.
					mPurchasesToCunsume.clear();
				}
	
			}

		}
	};
	
	public boolean isAvailable() {
		return mPurchaseAvailable;
	}
    
    public void requestProduct(final String product_id) {
    	requestProducts(new String[]{product_id});
    }

    public void requestProducts(final String[] product_ids) {
    	if (mPurchaseAvailable) {
    		// The work is posted to the global handler rather than run on the caller's thread;
    		// before start sets mPurchaseAvailable, nothing runs and the delegate hears nothing.
    		aGlobal.getInstance().getHandler().post(new Runnable() {

    			@Override
    			public void run() {
    				ArrayList<String> requestPurse = new ArrayList<String>();
    				for (String product_id : product_ids) {
    					requestPurse.add(product_id);
    				}
    				try {
    					mHelper.querySkuDetailsAsync(requestPurse,mListInventoryListener);
    					Log.e("pay", "requestProducts is run");
					} catch (IllegalStateException e) {
						if (mDelegate != null) {
		    				// Only a synchronous IllegalStateException reaches
		    				// productsReceiveFailed; a failed asynchronous query returns silently
		    				// in mListInventoryListener.
		    				mDelegate.productsReceiveFailed();
						}
					}
    			}
    		});

    	}

    }

    IabHelper.QueryInventoryFinishedListener mListInventoryListener 
    	= new IabHelper.QueryInventoryFinishedListener() {
    		@Override
    		public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
    			if (result.isFailure()) return;
    			if (mDelegate != null) {
    				mDelegate.productsReceived(inv);
    				Log.e("pay", "QueryInventoryFinishedListener is run");
    			}
    		}
    	};

    public void purchaseProduct(final String product_id) {
    	

    	if (mPurchaseAvailable) {
    		aGlobal.getInstance().getHandler().post(new Runnable() {
    			@Override
    			public void run() {
    				try {
    					// The global context is cast to Activity, so it must be an Activity when
    					// this runs.
    					Drateno4GameSmsPay.getInstance().startPay(
    							(Activity) aGlobal.getInstance().getContext(),
    							product_id,
    							new Drateno4GameSmsPayListener() {
    								@Override
    								public void onSuccess() {
    									if (mDelegate != null) {
    										// This path has no Purchase object, so store_data is
    										// null here.
    										mDelegate.purchaseCompleted(product_id, null);
    									}
    								}

    								@Override
    								public void onFailed() {
    									if (mDelegate != null) {
    										mDelegate.purchaseFailed();
    									}
    								}

    								@Override
    								public void onCanceled() {
    									if (mDelegate != null) {
    										mDelegate.purchaseCancelled();
    									}
    								}
    							});
    				} catch (IllegalStateException e) {
						if (mDelegate != null) {
		    				mDelegate.purchaseFailed();
						}
					}
    			}
    		});
    	}

    }

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
		= new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
				if (result.isFailure()) {
					int code = result.getResponse();
					if (mDelegate != null) {
						// -1005: purchase cancelled by the user
						if(code == -1005){
		    				mDelegate.purchaseCancelled();	    				
						}  else {
		    				mDelegate.purchaseFailed();
						}			
					}
					return;
				}

				// A successful purchase is consumed at once; completion reaches the delegate only
				// from mConsumeFinishedListener.
				mHelper.consumeAsync(purchase,
						mConsumeFinishedListener);

			}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener 
		= new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				// The consumed purchase is reported with its sku and then passed to finishPurchase
				// before the next queued item starts.
				if (mDelegate != null) mDelegate.purchaseCompleted(purchase.getSku(), purchase);
				mHelper.finishPurchase(purchase);
				
				if(mPurchasesToCunsume.size() > 0){
					try {
						mHelper
							.consumeAsync(mPurchasesToCunsume
									.remove(mPurchasesToCunsume.size() - 1),mConsumeFinishedListener);
							
					} catch (IllegalStateException e) {
						// A refused call drops the remaining queue, and those items are not
						// retried here.
						mPurchasesToCunsume.clear();
					}
			
				}
				
				
			}
	};
	
    // Network connectivity changes receiver
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false, so a broadcast without it counts as connected.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            boolean connected = !noConnectivity;

            if (connected && mHelper != null) {
                // Owned purchases found by this check arrive in mGotInventoryListener and are
                // queued for consumption.
                mHelper.checkForPendingPurchases(mGotInventoryListener);
            }
        }
    };

}
