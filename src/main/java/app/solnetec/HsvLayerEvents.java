/*
 * Static touch-down and touch-up hooks for an HSVLayer listener; both bodies are empty, so calling
 * either does nothing.
 */
package app.solnetec;

import com.welnolix.perfectme.view.panel.color.HSVLayer;

public abstract class HsvLayerEvents {
    public static void onTouchDown(HSVLayer.Listener listener, HSVLayer layer, float x, float y, boolean isTouchingLeft) {

    }

    public static void onTouchUp(HSVLayer.Listener listener, HSVLayer layer, float x, float y, boolean isTouchingLeft) {

    }
}
