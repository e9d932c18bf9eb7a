/*
 * Stand-in for the Vungle publisher SDK's VunglePub (the ad SDK is not served here). Only the
 * members the project calls. It serves no ads: nothing ever becomes playable, and playAd tells the
 * registered listeners that no ad is available.
 */
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();
    private final List<EventListener> listeners = new ArrayList<>();

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here; the library starts its SDK here.
     */
    public void init(Context context, String appId) {
    }

    public void addEventListeners(EventListener... eventListeners) {
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void removeEventListeners(EventListener... eventListeners) {
        listeners.removeAll(Arrays.asList(eventListeners));
    }

    public void playAd(AdConfig config) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onAdUnavailable("no ads (stand-in)");
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
