/*
 * Defines the events a body-editing view model emits; two of them carry an id.
 */
package com.welnolix.perfectme.ai.body.vm

sealed interface AiBodyEvent {
    object EventIdle : AiBodyEvent

    data class ShowChangeDialog(
        val id: String,
    ) : AiBodyEvent

    object EventDismiss : AiBodyEvent

    data class ToProcessAcEvent(
        val id: Long,
    ) : AiBodyEvent
}
