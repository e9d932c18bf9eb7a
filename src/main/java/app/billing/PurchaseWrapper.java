package app.billing;

import com.android.billingclient.api.Purchase;

public class PurchaseWrapper {
    private final Purchase purchase;

    /**
     * Rejects null at construction, so every getter can use the purchase without a null check.
     */
    public PurchaseWrapper(Purchase purchase) {
        if (purchase == null) {
            throw new NullPointerException("purchase不可为null");
        }
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public int getPurchaseState() {
        return purchase.c();
    }

    public long getPurchaseTime() {
        return purchase.d();
    }

    public String getOrderId() {
        return purchase.e();
    }

    public String getPackageName() {
        return purchase.f();
    }

    /**
     * Throws if the purchase carries no skus; only the first one is ever used.
     */
    public String getFirstSku() {
        return (String) purchase.b().get(0);
    }


    public boolean isAcknowledged() {
        return purchase.g();
    }

}
