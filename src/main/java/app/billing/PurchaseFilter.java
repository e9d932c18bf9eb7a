/*
 * Holds the identifiers a product offer was loaded with and checks whether given ProductDetails
 * and an offer still match them: one-time offers by offer token and offer id, subscription offers
 * by base plan id and offer id. The first two fields are compared with equals and must be
 * non-null; the offer fields use Objects.equals, so two nulls match.
 */
package app.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.Objects;

/**
 * 校验商品详情是否和发起购买时的参数一致
 */
public final class PurchaseFilter {
    private final String packageName;
    private final String productId;
    private final String basePlanId;
    private final String offerId;
    private final String offerToken;

    public PurchaseFilter(String packageName, String productId, String basePlanId, String offerId, String offerToken) {
        this.packageName = packageName;
        this.productId = productId;
        this.basePlanId = basePlanId;
        this.offerId = offerId;
        this.offerToken = offerToken;
    }

    public boolean matchesPurchase(ProductDetails purchase, ProductDetails.OneTimePurchaseOfferDetails pricingPhase) {
        return packageName.equals(purchase.getProductId())
                && productId.equals(purchase.getProductType())
                && Objects.equals(offerToken, pricingPhase.getOfferToken())
                && Objects.equals(offerId, pricingPhase.getOfferId());
    }

    public boolean matchesProductDetails(ProductDetails purchase, ProductDetails.SubscriptionOfferDetails offerDetails) {
        return packageName.equals(purchase.getProductId())
                && productId.equals(purchase.getProductType())
                && Objects.equals(basePlanId, offerDetails.getBasePlanId())
                && Objects.equals(offerId, offerDetails.getOfferId());
    }
}
