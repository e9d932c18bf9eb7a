/*
 * Records a move from fromRect to toRect plus alpha, scale and rotation; copy clones both RectF
 * objects.
 */
package rect.history

import android.graphics.RectF

class RectTransformState(
    val fromRect: RectF = RectF(),
    val toRect: RectF = RectF(),
    var alpha: Float = 0.0f,
    var scale: Float = 0.0f,
    var rotation: Float = 0.0f
) {

    fun copy(): RectTransformState {
        return RectTransformState(RectF(fromRect), RectF(toRect), alpha, scale, rotation)
    }

}
