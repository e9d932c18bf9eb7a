// Stand-in for Play Billing's BillingClient. The served library (com.android.billingclient:billing)
// binds to the Play Store's billing service, which isn't here, so it never connected. This client
// connects at once and answers as a store would for a user who pays nothing: product details from
// the catalogue below, every purchase flow ends with USER_CANCELED, and the purchases it holds are
// only those a test put in with setPurchases (none otherwise). Consume and acknowledge succeed.
// Callbacks arrive on the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** The store's catalogue: product id -> formatted price, for the ids the app queries. */
    private static final String[][] CATALOGUE = {
            {"com.welnolix.perfectme.monthly", "$4.99"}, {"com.welnolix.perfectme.monthlyproa", "$4.99"},
            {"com.welnolix.perfectme.monthlyprob", "$4.99"}, {"com.welnolix.perfectme.groupcmonthlyvip", "$4.99"},
            {"com.welnolix.perfectme.monthlyvip", "$4.99"}, {"com.welnolix.perfectme.monthvip", "$4.99"},
            {"com.welnolix.perfectme.monthlywith3day", "$4.99"}, {"com.welnolix.perfectme.monthprowith3day", "$4.99"},
            {"com.welnolix.perfectme.monthly20221221", "$4.99"},
            {"com.welnolix.perfectme.yearly", "$19.99"}, {"com.welnolix.perfectme.yearlypro", "$19.99"},
            {"com.welnolix.perfectme.yearlyprob", "$19.99"}, {"com.welnolix.perfectme.groupcyearlyvip", "$19.99"},
            {"com.welnolix.perfectme.yearlyvip", "$19.99"}, {"com.welnolix.perfectme.yearvip", "$19.99"},
            {"com.welnolix.perfectme.yearly20200331", "$19.99"}, {"com.welnolix.perfectme.yearlyprowith3daysa", "$19.99"},
            {"com.welnolix.perfectme.yearlyprowith3daysb", "$19.99"}, {"com.welnolix.perfectme.yearlyvipplanw3d", "$19.99"},
            {"com.welnolix.perfectme.yearlywith3days", "$19.99"}, {"com.welnolix.perfectme.yearly20off", "$19.99"},
            {"com.welnolix.perfectme.vippack", "$39.99"}, {"com.welnolix.perfectme.onetimepurchasea", "$39.99"},
            {"com.welnolix.perfectme.onetimepurchaseb", "$39.99"}, {"com.welnolix.perfectme.groupconetimepurchase", "$39.99"},
            {"com.welnolix.perfectme.vipforever", "$39.99"}, {"com.welnolix.perfectme.viplifetime", "$39.99"},
            {"com.welnolix.perfectme.world3yearlydiscount", "$9.99"}, {"com.welnolix.perfectme.thanksgiving2022", "$9.99"},
            {"com.welnolix.perfectme.lifetimepurchasediscount", "$19.99"},
            {"com.welnolix.perfectme.firstmonth30off", "$3.49"}, {"com.welnolix.perfectme.firstmonth50off", "$2.49"},
            {"com.welnolix.perfectme.firstmonth67off", "$1.99"},
            {"com.welnolix.perfectme.aiprofile", "$2.99"}, {"com.welnolix.perfectme.10aicards", "$4.99"},
            {"com.welnolix.perfectme.40aicards", "$14.99"},
    };
    /** Product type ("inapp"/"subs") -> the purchases the store holds for this user. */
    private static final Map<String, List<Purchase>> purchases = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the purchases of this type the store reports from now on (none clears them). */
    public static synchronized void setPurchases(String productType, Purchase... owned) {
        purchases.put(productType, new ArrayList<>(java.util.Arrays.asList(owned)));
    }

    private static synchronized List<Purchase> owned(String productType) {
        List<Purchase> list = purchases.get(productType);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(0)));
    }

    /**
     * Every feature answers OK here; the library answers FEATURE_NOT_SUPPORTED for one the store
     * lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(0);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            String price = null;
            for (String[] row : CATALOGUE) {
                if (row[0].equals(product.productId)) {
                    price = row[1];
                }
            }
            if (price != null) {
                found.add(new ProductDetails(product.productId, product.productType, price));
            } else {
                unfetched.add(new UnfetchedProduct(product.productId, product.productType, 2));   // not found
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(result(0), new QueryProductDetailsResult(found, unfetched)));
    }

    /** The flow opens and the user leaves it unpaid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(result(1), null));
        return result(0);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = owned(params.productType);
        main.post(() -> responseListener.onQueryPurchasesResponse(result(0), list));
    }

    /**
     * A token held by no purchase also answers OK; the library answers ITEM_NOT_OWNED.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        synchronized (BillingClient.class) {
            for (List<Purchase> list : purchases.values()) {
                list.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
            }
        }
        main.post(() -> responseListener.onConsumeResponse(result(0), params.purchaseToken));
    }

    /**
     * The held purchase is left as it was; the library's later queries show it acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(0)));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases; the library's build throws in
         * either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
