/*
 * Receives the product-details result for one purchase attempt and, if the first returned product
 * has a usable price, opens the Google Play purchase screen for it. Any other outcome, including a
 * rejected launch, is reported as a failed purchase through the manager.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;

import java.util.List;

class LaunchFlowCallback implements ProductsCallback {
    final PurchaseRunnable purchaseRunnable;

    LaunchFlowCallback(PurchaseRunnable purchaseRunnable) {
        this.purchaseRunnable = purchaseRunnable;
    }

    @Override
    public void onResult(ProductQueryResult result) {
        BillingResult billingResult = result.getResult();
        List<ProductDetailsInfo> productDetailsList = result.getProductDetails();
        // The launch goes ahead only when the query code is 0 (OK) and the first entry has a
        // price. The list holds only products that ProManager kept after filtering, so an empty
        // list means the SKU was not returned or had no matching offer.
        if (billingResult.getResponseCode() == 0
                && !productDetailsList.isEmpty()
                && productDetailsList.get(0).hasValidPrice()) {
            ProductDetailsInfo productDetailsInfo = productDetailsList.get(0);
            BillingFlowParams.Builder builder = purchaseRunnable.manager.buildBillingFlowParams(productDetailsInfo);
            BillingResult responseCode =
                    purchaseRunnable.manager.billingClient.launchBillingFlow(purchaseRunnable.activity,
                            builder.build());
            // A non-zero launch code means the purchase screen was not opened. The failure is
            // reported here, which also clears the manager's pending purchase.
            if (responseCode.getResponseCode() != 0) {
                Log.w("BillingManager", "launchBillingFlow failed: " + responseCode.getResponseCode()
                        + ", " + responseCode.getDebugMessage());
                purchaseRunnable.manager.notifyPurchaseFailed(
                        purchaseRunnable.sku,
                        purchaseRunnable.skuType);
            }
        } else {
            purchaseRunnable.manager.notifyPurchaseFailed(
                    purchaseRunnable.sku,
                    purchaseRunnable.skuType);
        }
    }
}
