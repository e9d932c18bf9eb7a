/*
 * Pairs a BillingResult with the purchase list it came with; the list is stored as given, not
 * copied, and getResponseCode reads through the result, so it throws if that result is null.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * 购买数据封装
 */
public class PurchasesResult {
    private final BillingResult result;
    private final List<Purchase> purchases;

    public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
        purchases = purchasesList;
        result = billingResult;
    }

    public BillingResult getResult() {
        return result;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    public int getResponseCode() {
        return getResult().getResponseCode();
    }
}
