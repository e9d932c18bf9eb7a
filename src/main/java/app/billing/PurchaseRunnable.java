/*
 * Runs one purchase attempt once the billing connection is ready. It checks the product type, and
 * for subscriptions device support, then queries details for the single SKU with an optional offer
 * filter. LaunchFlowCallback receives that result and opens the purchase screen.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class PurchaseRunnable implements Runnable {
    final ProManager manager;
    final String skuType;
    final String sku;
    final PurchaseFilter filter;
    final Activity activity;

    PurchaseRunnable(ProManager manager, String skuType, String sku, PurchaseFilter filter, Activity activity) {
        this.manager = manager;
        this.skuType = skuType;
        this.sku = sku;
        this.filter = filter;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only "subs" and "inapp" are accepted; any other type fails without a query.
        if ("subs".equals(skuType) || "inapp".equals(skuType)) {

            if ("subs".equals(skuType) && !manager.areSubscriptionsSupported2()) {
                manager.notifyPurchaseFailed(sku, skuType);
                return;
            }

            List<String> skuArray = new ArrayList<String>(1);
            skuArray.add(sku);

            // The filter is keyed by the SKU so create finds it for the returned product. An empty
            // map makes the first offer apply.
            Map<String, PurchaseFilter> productOfferMap = null;
            if (null != filter) {
                productOfferMap = Collections.singletonMap(sku, filter);
            } else {
                productOfferMap = Collections.emptyMap();
            }
            manager.querySkuDetailsWhenReady(skuType, skuArray, productOfferMap, new LaunchFlowCallback(this));

        } else {
            Log.w("BillingManager", "<<<<<< Invalid SkuType!! >>>>>>");
            manager.notifyPurchaseFailed(sku, skuType);
        }
    }
}
