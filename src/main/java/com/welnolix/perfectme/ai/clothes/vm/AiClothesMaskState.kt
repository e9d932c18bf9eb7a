/*
 * Mutable mask settings; equals, hashCode and copy see only editMode.
 */
package com.welnolix.perfectme.ai.clothes.vm

data class AiClothesMaskState @JvmOverloads constructor(
    var editMode: Int = 0
) {
    var opacity: Float = 0.5f
    var enabled: Boolean = true

    companion object
}
