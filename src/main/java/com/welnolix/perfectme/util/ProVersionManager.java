package com.welnolix.perfectme.util;

import com.welnolix.perfectme.data.ProManager;

/** Pro state as the older screens ask for it: the purchase state is the app's ProManager. */
public class ProVersionManager {
    private static final ProVersionManager INSTANCE = new ProVersionManager();

    /** Set when a Pro feature was used in the current edit. */
    private boolean featureUsed;

    public static ProVersionManager getInstance() {
        return INSTANCE;
    }

    public boolean isProUser() {
        return ProManager.isPro();
    }

    public boolean isFeatureUsed() {
        return featureUsed;
    }

    public void setFeatureUsed(boolean featureUsed) {
        this.featureUsed = featureUsed;
    }
}
