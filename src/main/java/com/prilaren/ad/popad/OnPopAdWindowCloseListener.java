package com.prilaren.ad.popad;

/**
 * Told when the ad popped up by AdManager.popupNextAd is closed.
 */
public interface OnPopAdWindowCloseListener {
    /**
     * Runs when the window shown by popupNextAd closes.
     */
    void onPopAdWindowClose();
}
