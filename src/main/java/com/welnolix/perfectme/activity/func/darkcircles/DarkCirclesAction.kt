/*
 * Defines a closed set of action messages, each carrying one payload; because the class is sealed,
 * a when over its subtypes can be exhaustive without an else branch.
 */
package com.welnolix.perfectme.activity.func.darkcircles

import android.graphics.Bitmap

sealed class DarkCirclesAction {
    class StepChange(val step: DarkCirclesViewModel.Step) : DarkCirclesAction()
    class ProgressChange(val value: Int) : DarkCirclesAction()
    class FlagChange(val flag: Boolean) : DarkCirclesAction()
    class BitmapResult(val bitmap: Bitmap) : DarkCirclesAction()
    /**
     * List<*> leaves the element type unchecked, so any reader must cast each element.
     */
    class ErasePaths(val eraserPaths: List<*>) : DarkCirclesAction()
    class MaskUpdate(val radiusFlag: Boolean, val maskValues: IntArray?) : DarkCirclesAction()
}
