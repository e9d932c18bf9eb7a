/*
 * Holds face plump amounts per region, and asks for detection type 4 on every call, even when all
 * amounts are zero.
 */
package com.welnolix.perfectme.ai.aiprofile.renderstate

class FacePlumpState(
    val cheek: Float = 0f,
    val corner: Float = 0f,
    val eyebag: Float = 0f,
    val forehead: Float = 0f,
    val nose: Float = 0f,
    val nasolabial: Float = 0f,
    val jaw: Float = 0f
) : RenderState() {

    override fun getDetectType(): List<Int> {
        return mutableListOf(4)
    }
}
