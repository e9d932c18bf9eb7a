package com.prilaren.ad.util;

/**
 * One-value callback of the ad module.
 */
public interface ResultCallback<T> {
    /**
     * RepeatingTimer passes its period in ms here.
     */
    void onResult(T result);
}
