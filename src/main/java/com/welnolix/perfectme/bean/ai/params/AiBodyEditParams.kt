/*
 * Mutable body-edit settings: intensity and skinColor default to 0, texture to 0.5.
 */
package com.welnolix.perfectme.bean.ai.params

data class AiBodyEditParams(
    var intensity: Float = 0f,
    var skinColor: Float = 0f,
    var texture: Float = 0.5f
)
