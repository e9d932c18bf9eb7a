/*
 * Holds editing state; processing and weight are body properties, so equals and copy ignore them.
 */
package com.welnolix.perfectme.ai.hair.vm

data class AiHairMaskState(
    var editMode: Int = 0
) {
    var processing = false
    var weight: Float = STRENGTH_DEFAULT
    companion object {
        const val STRENGTH_DEFAULT = 0.5f
    }
}
