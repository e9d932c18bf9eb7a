package app.billing;

import com.android.billingclient.api.o;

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

    /**
     * Package and product must match exactly; offer token and offer id may both be null and still
     * match.
     */
    public boolean matchesPurchase(o purchase, o.b_2 pricingPhase) {
        return packageName.equals(purchase.c())
                && productId.equals(purchase.d())
                && Objects.equals(offerToken, pricingPhase.f())
                && Objects.equals(offerId, pricingPhase.b());
    }

    /**
     * Compares base plan and offer id, each allowed to be null, instead of the offer token.
     */
    public boolean matchesProductDetails(o purchase, o.e_2 offerDetails) {
        return packageName.equals(purchase.c())
                && productId.equals(purchase.d())
                && Objects.equals(basePlanId, offerDetails.a())
                && Objects.equals(offerId, offerDetails.b());
    }
}
