/*
 * Holds adjustment render values: per-item intensities, per-item tone sub-parameters and HSL curve
 * values, all empty by default.
 */
package com.welnolix.perfectme.ai.aiprofile.renderstate

import app.curve3.CurveValues
import app.curve3.ToneSubParams
import java.util.HashMap

class AdjustState(
    val intensities: Map<String, Float> = HashMap(),
    val subIntensities: Map<String, ToneSubParams> = HashMap(),
    val hslParam: CurveValues = CurveValues(),
) : RenderState() {

    fun getIntensity(item: String): Float {
        // Items missing from the map read as 0.
        return intensities[item] ?: 0f
    }

}
