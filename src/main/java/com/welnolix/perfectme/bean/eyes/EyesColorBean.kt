package com.welnolix.perfectme.bean.eyes

/**
 * One entry of the eye colour list: type is NONE, PALETTE or APP; only APP entries carry a colour.
 */
data class EyesColorBean @JvmOverloads constructor(
    val type: String,
    val color: Int = 0
)
