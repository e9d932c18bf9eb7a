/*
 * Wraps interleaved x,y floats normalized to 0..1, with the length assumed even; build divides
 * pixel coordinates by width and height, flip mirrors each y in place, and toGL maps the points
 * into -1..1 with y inverted, undoing GLArray.toNormal.
 */
package com.welnolix.perfectme.bean

import kotlin.jvm.JvmInline

@JvmInline
value class NPArray(val array: FloatArray) {

    fun flip(): NPArray {
        for (i in 0..array.size - 1 step 2) {
            array[i + 1] = 1 - array[i + 1]
        }
        return this
    }

    fun toGL(): GLArray {
        val arr = FloatArray(array.size)
        for (i in 0..array.size - 1 step 2) {
            arr[i] = 2f * array[i] - 1f
            // For example, (0.5, 0.25) becomes (0, 0.5).
            arr[i + 1] = 1f - 2f * array[i + 1]
        }
        return GLArray(arr)
    }

    companion object {

        fun build(array: IntArray, width: Int, height: Int): NPArray {
            val arr = FloatArray(array.size)
            for (i in 0..array.size - 1 step 2) {
                // 1.0f forces float division, so with width 200 an x of 50 gives 0.25.
                arr[i] = 1.0f * array[i] / width
                arr[i + 1] = 1.0f * array[i + 1] / height
            }
            return NPArray(arr)
        }

        fun build(array: FloatArray, width: Int, height: Int): NPArray {
            val arr = FloatArray(array.size)
            for (i in 0..array.size - 1 step 2) {
                arr[i] = array[i] / width
                arr[i + 1] = array[i + 1] / height
            }
            return NPArray(arr)
        }

    }
}
