/*
 * Holds x, y, w and h as floats, all zero by default.
 */
package com.welnolix.perfectme.bean

data class PositionInfo(
    val x: Float = 0f,
    val y: Float = 0f,
    val w: Float = 0f,
    val h: Float = 0f
)
