/*
 * Wraps interleaved x,y floats in the -1..1 range; flip negates each y in place.
 */
package com.welnolix.perfectme.bean

import kotlin.jvm.JvmInline

@JvmInline
value class GLArray(val array: FloatArray) {

    fun flip(): GLArray {
        for (i in 0..array.size - 1 step 2) {
            array[i + 1] = -array[i + 1]
        }
        return this
    }

    fun toNormal(): NPArray {
        val arr = FloatArray(array.size)
        for (i in 0..array.size - 1 step 2) {
            arr[i] = (1 + array[i]) / 2f
            // Point (-1, 1) maps to (0, 0), and (1, -1) maps to (1, 1).
            arr[i + 1] = (1 + (-array[i + 1])) / 2f
        }
        return NPArray(arr)
    }

}
