/*
 * Defines the events the recent-task screen receives: a selection change, a tab switch with a
 * smooth-scroll flag, opening processing or detail by id and funcType, and a selection reset.
 */
package com.welnolix.perfectme.ai.aiprofile.vm

interface TaskEvent {
    data class StateChangeEvent(val id: Long) : TaskEvent {
        /**
         * The log label says OnStateChangeEvent, not the class name.
         */
        override fun toString(): String {
            return "OnStateChangeEvent(id=$id)"
        }
    }

    data class ChangeTabEvent(val tabId: String, val smooth: Boolean) : TaskEvent {
        override fun toString(): String {
            return "ChangeTabEvent(tabId=$tabId, smooth=$smooth)"
        }
    }

    data class ToProcessEvent(val id: Long, val funcType: String) : TaskEvent {
        override fun toString(): String {
            return "ToProcessEvent(id=$id, funcType=$funcType)"
        }
    }

    data class ToDetailEvent(val id: Long, val funcType: String) : TaskEvent {
        override fun toString(): String {
            return "ToDetailEvent(id=$id, funcType=$funcType)"
        }
    }

    /**
     * This event is a singleton carrying no data, so every reset posts the same instance.
     */
    object ResetEvent : TaskEvent
}
