// Stand-in for Play Billing (the served library needs the Play Store service); see BillingClient.java.
// A purchase as the store hands it over: its JSON and the signature over that JSON. Only a test
// puts one into the stand-in (BillingClient.setPurchases).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getProducts() {
        // Reads only productId; Play Billing also reads a productIds array.
        return json.has("productId") ? Collections.singletonList(json.optString("productId")) : Collections.<String>emptyList();
    }

    /** 1 purchased, 2 pending (the store's purchaseState 4). */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }
}
