/*
 * Signals the start or stop of a mask interaction, with no payload.
 */
package com.welnolix.perfectme.ai.body.vm

sealed class MaskEvent {
    object MaskEventStart : MaskEvent()

    object MaskEventStop : MaskEvent()
}
