/*
 * Holds the ID, type and status code of a product that the details query could not return, copied
 * from the library's UnfetchedProduct. toString gives a readable form for logs.
 */
package app.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.UnfetchedProduct;

public final class UnfetchedProductInfo {
    private final String productId;
    private final String productType;
    /**
     * Copied unchanged from the library and not interpreted here.
     */
    private final int statusCode;

    public UnfetchedProductInfo(String productId, String productType, int statusCode) {
        this.productId = productId;
        this.productType = productType;
        this.statusCode = statusCode;
    }

    public static UnfetchedProductInfo fromQueryResult(UnfetchedProduct product) {
        return new UnfetchedProductInfo(
                product.getProductId(),
                product.getProductType(),
                product.getStatusCode());
    }

    @NonNull
    @Override
    public String toString() {
        return "UnfetchedProductInfo{" +
                "productId='" + productId + '\'' +
                ", productType='" + productType + '\'' +
                ", statusCode=" + statusCode +
                '}';
    }
}
