/*
 * Describes the mask view states: mask availability, hiding the origin, or showing it by a flag.
 */
package com.welnolix.perfectme.ai.body.vm

sealed class MaskViewState {
    data class AvailableMask(val available: Boolean) : MaskViewState()

    object HideOrigin : MaskViewState()

    data class ShowOrigin(val show: Boolean) : MaskViewState()
}
