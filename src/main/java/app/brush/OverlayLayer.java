/*
 * Contract for layers that receive a filter host and draw an overlay on a canvas.
 */
package app.brush;

import android.graphics.Canvas;

public interface OverlayLayer {
    void setHost(FilterHost host);
    void drawOverlay(Canvas canvas);
}
