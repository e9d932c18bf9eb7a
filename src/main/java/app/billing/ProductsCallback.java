/*
 * Receives the outcome of an asynchronous product-details query.
 */
package app.billing;

public interface ProductsCallback {
    void onResult(ProductQueryResult result);
}
