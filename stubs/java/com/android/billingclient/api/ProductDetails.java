// Stand-in for Play Billing (the served library needs the Play Store service); see BillingClient.java.
// A product of the stand-in's catalogue: one offer at the catalogue's price ("$4.99" -> 4990000
// micros, USD); a subscription's offer has one recurring phase at that price.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String formattedPrice;
    private final long priceMicros;

    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.formattedPrice = formattedPrice;
        this.priceMicros = Math.round(Double.parseDouble(formattedPrice.substring(1)) * 1_000_000);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        // This stub always gives null, even for an "inapp" product.
        return null;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return "inapp".equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return "subs".equals(productType) ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public final class OneTimePurchaseOfferDetails {
        public String getOfferId() {
            return null;
        }

        public String getOfferToken() {
            return "offer-" + productId;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getPriceCurrencyCode() {
            // The currency is fixed at USD here, whatever the price string holds.
            return "USD";
        }
    }

    public final class SubscriptionOfferDetails {
        public String getBasePlanId() {
            return "base";
        }

        public String getOfferId() {
            return null;
        }

        public String getOfferToken() {
            return "offer-" + productId;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public final class PricingPhase {
        public int getRecurrenceMode() {
            return 1;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }

        public String getBillingPeriod() {
            // The real PricingPhase gives an ISO 8601 period such as P1M; this stub always gives
            // an empty string.
            return "";
        }

        public int getBillingCycleCount() {
            return 0;
        }
    }
}
