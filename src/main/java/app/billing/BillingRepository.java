/*
 * One process-wide instance sits between its callers and ProManager: outgoing calls are forwarded
 * unchanged, and the ProManager listener installed by init turns each client event into a
 * BillingRepositoryListener call. init should run first, since it installs that translator and
 * stores the context isGoogleServiceAvailable needs. setListener may come before or after it, and
 * events that arrive while no listener is set are dropped. A successful purchase yields
 * onPurchaseResult and then onPurchasePackReady, and a consume batch is reported as all consumed
 * or none.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BillingManager's view of Google Play billing: forwards calls to the client wrapper
 * {@link ProManager} and turns its callbacks into {@link BillingRepositoryListener} events.
 */
public class BillingRepository {
    private static final BillingRepository instance = new BillingRepository();

    private final ProManager client = ProManager.getInstance();
    private Context appContext;
    private BillingRepositoryListener listener;

    private BillingRepository() {
    }

    public static BillingRepository getInstance() {
        return instance;
    }

    public void setListener(BillingRepositoryListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return client.isReady();
    }

    /**
     * Connects the client; a failed setup (no Play service) reports the products as loaded so
     * waiters are released with the prices they already have.
     */
    public void init(Context context, String publicKey) {
        // The application context is kept rather than the caller's, so this long-lived singleton
        // holds no Activity; only isGoogleServiceAvailable reads it.
        appContext = context.getApplicationContext();
        client.setListener(new ProManager.PurchaseListener() {
            @Override
            public void onPurchaseSuccess(PurchaseWrapper purchaseWrapper, String type) {
                // Read into a local so both calls below reach the same listener even if
                // setListener replaces it in between.
                BillingRepositoryListener l = listener;
                if (l != null) {
                    l.onPurchaseResult(purchaseWrapper.getFirstSku(), type, true);
                    l.onPurchasePackReady(purchaseWrapper, type);
                }
            }

            @Override
            public void onPurchaseFailed(String sku, String productType, boolean alreadyOwned) {
                if (listener != null) {
                    listener.onPurchaseResult(sku, productType, false);
                }
            }

            @Override
            public void onUserCanceled() {
                if (listener != null) {
                    listener.onBillingCancelled();
                }
            }

            @Override
            public void onConsumeFinished(List<PurchaseWrapper> purchaseWrapperList, List<BillingResult> resultList) {
                // Results come in completion order, so only a list whose codes are all 0 counts as
                // consumed.
                List<PurchaseWrapper> consumed = new ArrayList<>();
                // A batch counts as consumed only if there is one result per purchase and every
                // code is 0 (OK); for example, three purchases with codes 0, 0, 7 give an empty
                // consumed list, while the full list still goes as the second argument.
                boolean allConsumed = resultList.size() == purchaseWrapperList.size();
                for (BillingResult result : resultList) {
                    allConsumed &= result.getResponseCode() == 0;
                }
                if (allConsumed) {
                    consumed.addAll(purchaseWrapperList);
                }
                if (listener != null) {
                    listener.onPurchasesHandled(consumed, purchaseWrapperList);
                }
            }

            @Override
            public void onQueryPurchasesSuccess(Map<String, PurchaseWrapper> purchases) {
                if (listener != null) {
                    // The listener gets its own map rather than the one passed in by the client.
                    listener.onHistoryPurchasesReady(new HashMap<>(purchases));
                }
            }

            @Override
            public void onQueryPurchasesError(BillingResult billingResult) {
                if (listener != null) {
                    listener.onRefreshDone(billingResult);
                }
            }

            @Override
            public void onConnected() {
                if (listener != null) {
                    listener.onBillingConnected();
                }
            }

            @Override
            public void onDisconnected() {
                if (listener != null) {
                    // There is no separate disconnect event; a failed or lost connection surfaces
                    // only as onProductsLoaded.
                    listener.onProductsLoaded();
                }
            }
        });
        // The listener is installed before initialize, so a connection result from the client
        // cannot arrive with no translator in place.
        client.initialize(context, publicKey);
    }

    public void launchPurchase(Activity activity, String productId, String productType, boolean consume, PurchaseFilter filter) {
        // consume and filter go to ProManager unchanged, and their effect is decided there.
        client.launchPurchaseFlow(activity, productId, productType, consume, filter);
    }

    public void queryProductDetails(String productType, List<String> productIds, ProductsCallback callback) {
        client.querySkuDetails(productType, productIds, callback);
    }

    public void queryPurchases() {
        client.queryAllPurchases();
    }

    public void consumePurchase(Purchase purchase, ConsumeResponseListener listener, boolean forceToConsume) {
        client.consumePurchase(purchase, listener, forceToConsume);
    }

    public void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        client.acknowledgePurchase(purchase, listener);
    }

    public void consumeAllPurchases() {
        client.consumeAllInAppPurchases();
    }

    public boolean isGoogleServiceAvailable() {
        // False until init has stored a context; after that, true only when Play services report
        // SUCCESS, so an outdated or disabled install counts as unavailable.
        return appContext != null && GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS;
    }

    /**
     * Billing events, delivered on the billing client's callback thread.
     */
    public interface BillingRepositoryListener {
        void onBillingConnected();

        /** Setup failed: prices stay as they are. */
        void onProductsLoaded();

        /**
         * Sent when the purchase query fails, with the client's failing result.
         */
        void onRefreshDone(BillingResult billingResult);

        void onBillingCancelled();

        void onPurchaseResult(String productId, String productType, boolean isSucceed);

        /**
         * acknowledged is either every entry of purchases or empty, never a partial list.
         */
        void onPurchasesHandled(List<PurchaseWrapper> acknowledged, List<PurchaseWrapper> purchases);

        /**
         * Follows onPurchaseResult with success true for the same purchase.
         */
        void onPurchasePackReady(PurchaseWrapper purchase, String productType);

        void onHistoryPurchasesReady(Map<String, PurchaseWrapper> res);
    }
}
