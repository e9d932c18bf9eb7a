/*
 * Non-null wrapper around a billing library Purchase that exposes the fields this code reads; the
 * constructor rejects null with a NullPointerException. getFirstSku returns only the first product
 * id, so a multi-product purchase is keyed by that one, and an empty product list would throw.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

public class PurchaseWrapper {
    private final Purchase purchase;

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
        return purchase.getPurchaseState();
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    public String getOrderId() {
        return purchase.getOrderId();
    }

    public String getPackageName() {
        return purchase.getPackageName();
    }

    public String getFirstSku() {
        return purchase.getProducts().get(0);
    }


    public boolean isAcknowledged() {
        return purchase.isAcknowledged();
    }

}
