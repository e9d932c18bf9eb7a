/*
 * Mask events: toggle the original view, report mask availability, or reset.
 */
package com.welnolix.perfectme.ai.clothes.vm

sealed class MaskEvent {
    data class ShowOrigin(val show: Boolean) : MaskEvent()
    data class AvailableMask(val available: Boolean) : MaskEvent()
    object Reset : MaskEvent()
}
