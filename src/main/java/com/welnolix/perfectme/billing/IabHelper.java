/*
 * Adapts two callback-style calls to BillingManager. queryInventoryAsync waits for a restore or
 * refresh event and turns restored products into an Inventory; launchPurchaseFlow forwards one
 * purchase and reports its end once. The asyncInProgress flag, set by startAsync and cleared by
 * endAsync, rejects a second operation until the first ends.
 */
package com.welnolix.perfectme.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import app.billing.BillingManager;
import app.billing.PurchaseWrapper;

/**
 * The older in-app billing interface (query owned products, buy one product) answered by the
 * app's Play Billing layer, BillingManager. One operation runs at a time.
 */
public class IabHelper {

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private boolean asyncInProgress;
    // BillingManager keeps query callbacks softly, so the pending one is held here.
    private BillingManager.QueryCallback pendingQuery;

    /**
     * Synchronized, so two threads can't both see the flag clear and start together; a second call
     * throws rather than queuing.
     */
    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because another operation is in progress.");
        }
        asyncInProgress = true;
    }

    /**
     * Also drops pendingQuery, releasing the strong reference once the query has answered.
     */
    private synchronized void endAsync() {
        asyncInProgress = false;
        pendingQuery = null;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("queryInventory");
        pendingQuery = new BillingManager.QueryCallback() {
            @Override
            public void onRefreshed() {
                // endAsync runs before the listener, so the listener may start another operation
                // inside its callback without getting IabAsyncInProgressException.
                endAsync();
                listener.onQueryInventoryFinished(new IabResult(false), new Inventory());
            }

            @Override
            public void onRestored(Map<String, PurchaseWrapper> restoredProducts) {
                Inventory inventory = new Inventory();
                // Only the SKU keys are kept: each PurchaseWrapper value is dropped, so a Purchase
                // carries the SKU alone.
                for (Map.Entry<String, PurchaseWrapper> e : restoredProducts.entrySet()) {
                    inventory.mPurchaseMap.put(e.getKey(), new Purchase(e.getKey()));
                }
                endAsync();
                listener.onQueryInventoryFinished(new IabResult(true), inventory);
            }
        };
        BillingManager.registerQueryCallback(pendingQuery);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        BillingManager.purchaseInApp(activity, sku, new BillingManager.PurchaseListener() {
            // Only the first of onPurchased or onFailure ends the operation and later calls are
            // ignored, so endAsync and the listener each run once.
            private boolean done;

            @Override
            public void onResult(boolean succeed) {
            }

            @Override
            public void onPurchased(PurchaseWrapper purchaseWrapper) {
                if (done) {
                    return;
                }
                done = true;
                endAsync();
                listener.onIabPurchaseFinished(new IabResult(true), new Purchase(sku));
            }

            @Override
            public void onFailure() {
                if (done) {
                    return;
                }
                done = true;
                endAsync();
                // A failed purchase passes a null Purchase, so listeners must check the result
                // before reading it.
                listener.onIabPurchaseFinished(new IabResult(false), null);
            }
        });
    }

    /** Play Billing reports purchases through its own listener, so no activity result is ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
