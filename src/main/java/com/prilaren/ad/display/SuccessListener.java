package com.prilaren.ad.display;

/**
 * Told when the user clicks a shown full-screen ad.
 */
public interface SuccessListener {
    /**
     * Runs on a click of the shown ad.
     */
    void onSuccess();
}
