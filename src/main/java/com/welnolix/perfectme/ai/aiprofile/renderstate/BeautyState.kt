/*
 * Holds beauty render values, all zero or empty by default, and derives from them which detection
 * types rendering needs.
 */
package com.welnolix.perfectme.ai.aiprofile.renderstate

import app.util6.GeometryUtils

class BeautyState(
    val smooth: Float = 0f,
    val even: Float = 0f,
    val teeth: Float = 0f,
    val eyebag: Float = 0f,
    val nasolabial: Float = 0f,
    val brightenEye: Float = 0f,
    val lipsBrighten: Float = 0f,
    val matte: Float = 0f,
    val highlight: Float = 0f,
    val skin: Float = 0f,
    val acne: Float = 0f,
    val mole: Float = 0f,
    val texture: Float = 0f,
    val antiRed: Float = 0f,
    val frecklesIntensity: Float = 0f,
    val contourIntensity: Float = 0f,
    val frecklesId: String = "",
    val contourId: String = "",
    var frecklesIndex: Int = 0,
    var contourIndex: Int = 0,
) : RenderState() {
    /**
     * Adds 2 for non-zero acne, 3 for non-zero mole, and 4 once if skin or even is non-zero; e.g.
     * acne 0.5 and skin 0.3 give [2, 4], and all zeros give an empty list.
     */
    override fun getDetectType(): List<Int> {
        val ret = ArrayList<Int>()
        if (!GeometryUtils.nearlyEqual(acne, 0f)) {
            ret.add(2)
        }

        if (!GeometryUtils.nearlyEqual(mole, 0f)) {
            ret.add(3)
        }

        if (!GeometryUtils.nearlyEqual(skin, 0f) || !GeometryUtils.nearlyEqual(even, 0f)) {
            ret.add(4)
        }
        return ret
    }
}
