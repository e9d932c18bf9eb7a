package com.welnolix.perfectme.billing;

/**
 * An owned product as IabHelper reports it: its SKU.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
