/*
 * Holds a task state code plus pos and sec; state -1, 0 and 1 mean none, waiting and processing.
 */
package com.prilaren.serviceapi.bean.response

import app.config.TraceConfig

data class TaskStateBean(
    val state: Int,
    val pos: Int,
    val sec: Int
) {
    /**
     * Prints state through describeTaskState instead of as the raw number.
     */
    override fun toString(): String {
        return "TaskStateBean{" +
                "state=" + TraceConfig.instance.describeTaskState(state) +
                ", pos=" + pos +
                ", sec=" + sec +
                '}'
    }
    
    fun isNoneState() = state == -1

    fun isWaitingState() = state == 0

    fun isProcessing() = state == 1
}
