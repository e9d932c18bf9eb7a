package com.welnolix.perfectme.billing;

import android.app.Activity;
import android.content.Context;

import app.billing.BillingManager;
import app.billing.PurchaseWrapper;
import com.welnolix.perfectme.sku.SkuManager;

import java.util.Arrays;
import java.util.List;

/**
 * Screens' entry to billing: starts purchases through BillingManager and answers its state.
 */
public class PurchaseHelper {

    /** The single-feature product SKUs. */
    public static final List<String> skuList = Arrays.asList(
            "com.welnolix.perfectme.faceretouch", "com.welnolix.perfectme.profilter",
            "com.welnolix.perfectme.stickerspack", "com.welnolix.perfectme.backdrop",
            "com.welnolix.perfectme.poster", "com.welnolix.perfectme.abs",
            "com.welnolix.perfectme.cleavage", "com.welnolix.perfectme.tattoos",
            "com.welnolix.perfectme.skin", "com.welnolix.perfectme.freeze");

    /**
     * Meant for the application's start. attach initializes again only when this has not yet set
     * appContext.
     */
    public static void init(Context context) {
        BillingManager.initialize(context);
    }

    /**
     * Connects billing for a screen opened before the application did it (no app context yet).
     */
    public static void attach(Activity activity) {
        // Skipped once appContext is set, so a screen never re-initializes billing that the
        // application already started.
        if (BillingManager.appContext == null) {
            BillingManager.initialize(activity);
        }
    }

    /** The product queries have answered (prices are as loaded as they will be). */
    public static boolean isReady() {
        return BillingManager.arePricesLoaded();
    }

    /**
     * Buys a one-time product. onFailure is reported only when the flow ends without a purchase.
     */
    public static void startPurchase(Activity activity, String sku, PurchaseCallback callback) {
        BillingManager.purchaseInApp(activity, sku, new BillingManager.PurchaseListener() {
            // Once a purchase has been seen, a later onFailure is ignored. onPurchased has no such
            // guard, so each report calls onSuccess.
            private boolean purchased;

            @Override
            public void onResult(boolean succeed) {
            }

            @Override
            public void onPurchased(PurchaseWrapper purchaseWrapper) {
                purchased = true;
                // A null callback still runs the purchase; its outcome is simply not reported.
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

    /** Buys the product as the SKU catalogue types it (one-time or subscription). */
    public static void purchase(Activity activity, String sku, PurchaseCallback callback) {
        // SkuManager.getSkuItem decides whether this is a one-time or subscription purchase;
        // purchaseSku buys whatever item it returns.
        BillingManager.purchaseSku(activity, SkuManager.getSkuItem(sku), listenerFor(callback));
    }

    public static void startSubscription(Activity activity, String sku, PurchaseCallback callback) {
        // The sku goes to the subscription flow as given, with no catalogue lookup.
        BillingManager.purchaseSubs(activity, sku, listenerFor(callback));
    }

    /** onFailure is reported only when the flow ends without a purchase. */
    private static BillingManager.PurchaseListener listenerFor(PurchaseCallback callback) {
        // Gives purchase and startSubscription the same rules as startPurchase: a null callback is
        // allowed, and there is no onFailure after a purchase.
        return new BillingManager.PurchaseListener() {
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
        };
    }

    /**
     * onFailure means the flow ended without any purchase; it is never called after onSuccess for
     * the same flow.
     */
    public interface PurchaseCallback {
        void onSuccess();

        void onFailure();
    }
}
