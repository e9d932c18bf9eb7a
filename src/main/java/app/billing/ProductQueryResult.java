/*
 * Immutable result of a product details query, pairing the library's BillingResult with the
 * details found and the products that could not be fetched. Both lists are wrapped as read-only
 * views, so a null list makes the constructor throw, and later changes to the source lists show
 * through.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.Collections;
import java.util.List;

public final class ProductQueryResult {
    private final List<ProductDetailsInfo> productDetails;
    private final List<UnfetchedProductInfo> unfetched;
    private final BillingResult result;

    public ProductQueryResult(BillingResult result, List<ProductDetailsInfo> productDetails, List<UnfetchedProductInfo> unfetched) {
        this.result = result;
        this.productDetails = Collections.unmodifiableList(productDetails);
        this.unfetched = Collections.unmodifiableList(unfetched);
    }

    public BillingResult getResult() {
        return result;
    }

    public List<ProductDetailsInfo> getProductDetails() {
        return productDetails;
    }

    public List<UnfetchedProductInfo> getUnfetched() {
        return unfetched;
    }
}
