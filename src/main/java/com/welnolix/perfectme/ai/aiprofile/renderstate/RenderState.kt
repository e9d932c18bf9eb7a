/*
 * Sealed base for the render states; by default no detection type is requested.
 */
package com.welnolix.perfectme.ai.aiprofile.renderstate

sealed class RenderState {

    open fun getDetectType(): List<Int> {

        return emptyList()
    }

}
