/*
 * Builds a price snapshot for one product from Play product details by picking a single offer. For
 * one-time products it picks the first or filter-matching one-time offer, and for subscriptions
 * the first or filter-matching subscription offer. create returns null when no offer matches.
 * Otherwise it records the chosen offer as a new PurchaseFilter with its token and copies the
 * price fields. ProManager and LaunchFlowCallback use hasValidPrice to drop or reject products.
 */
package app.billing;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public final class ProductDetailsInfo {
    private final ProductDetails productDetails;
    /**
     * Describes the offer actually chosen, not the filter passed in. One-time entries carry the
     * offer ID and token with no base plan; subscriptions carry the base plan and offer ID with no
     * token.
     */
    private final PurchaseFilter productOffer;
    private final String offerToken;
    /**
     * Price fields default to empty or zero, so an offer that sets no recurring price fails
     * hasValidPrice.
     */
    private String formattedPrice = "";
    private long priceMicros;
    private String priceCurrencyCode = "";
    private String freeTrialPeriod = "";
    private String billingPeriod = "";

    private String introFormattedPrice = "";
    private long introPriceMicros;
    private String introBillingPeriod = "";
    private int introCycleCount;

    private ProductDetailsInfo(ProductDetails productDetails,
                               PurchaseFilter productOffer,
                               String offerToken) {
        this.productDetails = productDetails;
        this.productOffer = productOffer;
        this.offerToken = offerToken;
    }

    @Nullable
    public static ProductDetailsInfo create(@NonNull ProductDetails productDetails,
                                            @Nullable PurchaseFilter productOffer) {
        // Any type other than "inapp" is handled as a subscription.
        if ("inapp".equals(productDetails.getProductType())) {
            ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = findOneTimeOffer(productDetails, productOffer);
            if (oneTimeOffer == null) {
                return null;
            }
            PurchaseFilter matchedOffer = new PurchaseFilter(
                    productDetails.getProductId(),
                    productDetails.getProductType(),
                    null,
                    oneTimeOffer.getOfferId(),
                    oneTimeOffer.getOfferToken());
            ProductDetailsInfo detailsInfo = new ProductDetailsInfo(
                    productDetails,
                    matchedOffer,
                    oneTimeOffer.getOfferToken());
            detailsInfo.formattedPrice = oneTimeOffer.getFormattedPrice();
            detailsInfo.priceMicros = oneTimeOffer.getPriceAmountMicros();
            detailsInfo.priceCurrencyCode = oneTimeOffer.getPriceCurrencyCode();
            return detailsInfo;
        }

        ProductDetails.SubscriptionOfferDetails subscriptionOffer = findSubscriptionOffer(productDetails, productOffer);
        if (subscriptionOffer == null) {
            return null;
        }
        PurchaseFilter matchedOffer = new PurchaseFilter(
                productDetails.getProductId(),
                productDetails.getProductType(),
                subscriptionOffer.getBasePlanId(),
                subscriptionOffer.getOfferId(),
                null);
        ProductDetailsInfo detailsInfo = new ProductDetailsInfo(
                productDetails,
                matchedOffer,
                subscriptionOffer.getOfferToken());
        detailsInfo.applySubscriptionDetails(subscriptionOffer);
        return detailsInfo;
    }

    /**
     * Walks every pricing phase. Recurrence mode 1 sets the main price and period. Mode 2 with a
     * zero price sets the trial period, and with a non-zero price sets the intro fields. Other
     * modes are ignored, and a later phase of the same kind overwrites an earlier one. Example:
     * phases free P1W, 0.99 P1M for 3 cycles, 4.99 P1M recurring give trial P1W, intro 0.99 for 3
     * cycles, and main 4.99 per P1M.
     */
    private void applySubscriptionDetails(@NonNull ProductDetails.SubscriptionOfferDetails subscriptionOffer) {
        for (ProductDetails.PricingPhase pricingPhase : subscriptionOffer.getPricingPhases().getPricingPhaseList()) {
            int recurrenceMode = pricingPhase.getRecurrenceMode();
            if (recurrenceMode == 1) {
                formattedPrice = pricingPhase.getFormattedPrice();
                priceMicros = pricingPhase.getPriceAmountMicros();
                priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                billingPeriod = pricingPhase.getBillingPeriod();
            } else if (recurrenceMode == 2) {
                if (pricingPhase.getPriceAmountMicros() == 0) {
                    freeTrialPeriod = pricingPhase.getBillingPeriod();
                } else {
                    introFormattedPrice = pricingPhase.getFormattedPrice();
                    introBillingPeriod = pricingPhase.getBillingPeriod();
                    introCycleCount = pricingPhase.getBillingCycleCount();
                    introPriceMicros = pricingPhase.getPriceAmountMicros();
                }
            }
        }
    }

    @Nullable
    private static ProductDetails.OneTimePurchaseOfferDetails findOneTimeOffer(
            @NonNull ProductDetails productDetails,
            @Nullable PurchaseFilter productOffer) {
        List<ProductDetails.OneTimePurchaseOfferDetails> offers = productDetails.getOneTimePurchaseOfferDetailsList();
        // The offer list is checked first. With a filter, the first offer it matches wins, and no
        // match returns null without falling back to the single-offer getter.
        if (offers != null && !offers.isEmpty()) {
            if (productOffer == null) {
                return offers.get(0);
            }
            for (ProductDetails.OneTimePurchaseOfferDetails offerDetails : offers) {
                if (productOffer.matchesPurchase(productDetails, offerDetails)) {
                    return offerDetails;
                }
            }
            return null;
        }

        // Used only when the list is null or empty, with the same filter applied.
        ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = productDetails.getOneTimePurchaseOfferDetails();
        if (oneTimeOffer == null
                || productOffer != null
                && !productOffer.matchesPurchase(productDetails, oneTimeOffer)) {
            return null;
        }
        return oneTimeOffer;
    }

    @Nullable
    private static ProductDetails.SubscriptionOfferDetails findSubscriptionOffer(
            @NonNull ProductDetails productDetails,
            @Nullable PurchaseFilter productOffer) {
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        // With no subscription offers there is no price to show, so create returns null.
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        if (productOffer == null) {
            return offers.get(0);
        }
        for (ProductDetails.SubscriptionOfferDetails offerDetails : offers) {
            if (productOffer.matchesProductDetails(productDetails, offerDetails)) {
                return offerDetails;
            }
        }
        return null;
    }

    public String getIntroFormattedPrice() {
        return introFormattedPrice;
    }

    public long getIntroPriceMicros() {
        return introPriceMicros;
    }

    @Nullable
    public PurchaseFilter getProductOffer() {
        return productOffer;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public String getProductId() {
        return productDetails.getProductId();
    }

    public boolean hasValidPrice() {
        // Needs a positive micros amount and non-empty formatted text, so a zero-price offer
        // counts as invalid.
        return priceMicros > 0 && !TextUtils.isEmpty(formattedPrice);
    }
}
