/*
 * Stand-in for the Vungle publisher SDK's per-play ad settings (the ad SDK is not served here):
 * only the incentivized flag the project sets.
 */
package com.vungle.publisher;

public class AdConfig {
    private boolean incentivized;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }
}
