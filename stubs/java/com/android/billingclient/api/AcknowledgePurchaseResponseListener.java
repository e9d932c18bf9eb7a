// Stand-in for Play Billing (the served library needs the Play Store service); see BillingClient.java.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
