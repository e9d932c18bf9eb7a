/*
 * Describes a linear gradient with color strings, stop locations and start and end points, and
 * exposes them as arrays.
 */
package com.welnolix.perfectme.bean

import android.graphics.Color
import android.graphics.PointF

data class LinearGradientAttr(
    val colors: List<String>,
    val locations: List<Float>,
    val startPoint: PointF,
    val endPoint: PointF,
) {
    /**
     * Rebuilt on each read, and Color.parseColor throws IllegalArgumentException for an unknown
     * color string.
     */
    val colorsArray: IntArray
        get() {
            var int_colors = ArrayList<Int>()
            colors.forEach {
                int_colors.add(Color.parseColor(it))
            }
            return int_colors.toIntArray()
        }

    val locationsArray: FloatArray
        get() = locations.toFloatArray()
}
