package com.welnolix.perfectme.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The products the user owns, by SKU.
 */
public class Inventory {
    public final Map<String, Purchase> mPurchaseMap = new HashMap<>();
}
