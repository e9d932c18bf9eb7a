/*
 * Lets any implementer supply its current bounds as a RectF.
 */
package app.brush;

import android.graphics.RectF;

public interface RectProvider {
    RectF getBounds();
}
