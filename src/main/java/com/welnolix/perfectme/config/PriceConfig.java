package com.welnolix.perfectme.config;

import com.welnolix.perfectme.manager.ManagerAccessor;

/**
 * The price group (VipSkuProvider index) the pay pages show and buy: the price-test group of this
 * install, or the one a page last stored after showing its prices.
 */
public class PriceConfig {
    private static final PriceConfig INSTANCE = new PriceConfig();
    /**
     * Any negative value means unset, so setPriceIndex(-1) falls back to the price-test group
     * again.
     */
    private static int priceIndex = -1;

    public static PriceConfig getInstance() {
        return INSTANCE;
    }

    public int getPriceIndex() {
        return priceIndex >= 0 ? priceIndex : ManagerAccessor.getInstance().getPriceTestTypeForApp();
    }

    public static void setPriceIndex(int index) {
        priceIndex = index;
    }
}
