// Stand-in for Play Billing (the served library needs the Play Store service); see BillingClient.java.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
