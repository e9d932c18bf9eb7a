/*
 * Holds one-shot UI events; ShowOrigin says whether to display the original image.
 */
package com.welnolix.perfectme.ai.hair.vm

sealed class AiHairMaskEvent {
    object Idle : AiHairMaskEvent()
    data class ShowOrigin(val show: Boolean) : AiHairMaskEvent()
}
