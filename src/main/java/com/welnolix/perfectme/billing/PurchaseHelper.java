package com.welnolix.perfectme.billing;

import android.app.Activity;
import android.content.Context;

import app.billing.BillingManager;
import app.billing.PurchaseWrapper;

/**
 * Screens' entry to billing: starts purchases through BillingManager and answers its state.
 */
public class PurchaseHelper {

    public static void init(Context context) {
        BillingManager.initialize(context);
    }

    /**
     * Connects billing for a screen opened before the application did it (no app context yet).
     */
    public static void attach(Activity activity) {
        if (BillingManager.appContext == null) {
            BillingManager.initialize(activity);
        }
    }

    public static boolean isReady() {
        return BillingManager.isBillingReady();
    }

    /**
     * Buys a one-time product. onFailure is reported only when the flow ends without a purchase.
     */
    public static void startPurchase(Activity activity, String sku, PurchaseCallback callback) {
        BillingManager.purchaseInApp(activity, sku, new BillingManager.PurchaseListener() {
            private boolean purchased;

            @Override
            public void onResult(boolean succeed) {
            }

            @Override
            public void onPurchased(PurchaseWrapper purchaseWrapper) {
                purchased = true;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (!purchased && callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public interface PurchaseCallback {
        void onSuccess();

        void onFailure();
    }
}
