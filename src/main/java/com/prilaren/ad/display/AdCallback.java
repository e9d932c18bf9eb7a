package com.prilaren.ad.display;

/**
 * Told when a shown full-screen ad is closed.
 */
public interface AdCallback {
    /**
     * Despite its name, this is the close callback of the shown ad.
     */
    void onFailure();
}
