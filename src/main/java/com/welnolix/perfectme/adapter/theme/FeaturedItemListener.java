package com.welnolix.perfectme.adapter.theme;

/**
 * Taps in the featured theme list.
 */
public interface FeaturedItemListener {
    /** The banner's back button. */
    void onBannerClick();
}
