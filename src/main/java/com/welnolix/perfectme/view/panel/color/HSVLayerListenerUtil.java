/*
 * Declares two static helpers, for start and stop, that take an HSVLayer listener, the layer,
 * saturation, value and a byUser flag; neither body contains a statement.
 */
package com.welnolix.perfectme.view.panel.color;

public final class HSVLayerListenerUtil {

    public static void notifyListenerStart(HSVLayer.HSVLayerListener listener, HSVLayer slider, float saturation, float value, boolean byUser) {

    }

    public static void notifyListenerStop(HSVLayer.HSVLayerListener listener, HSVLayer slider, float saturation, float value, boolean byUser) {

    }
}
