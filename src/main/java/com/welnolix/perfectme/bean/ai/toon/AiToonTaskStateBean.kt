/*
 * Holds a task's stage code with its pos and sec values, and turns the stage into flags and a
 * label for logging, using the package-level stage constants.
 */
package com.welnolix.perfectme.bean.ai.toon

data class AiToonTaskStateBean(
    val stage: Int,
    val pos: Int,
    val sec: Int,
) {
    val isWaitingState: Boolean get() = stage == WAITING_STATE
    val isNoneState: Boolean get() = stage == NONE_STATE
    val isProcessing: Boolean get() = stage == IN_PROCESS_STATE

    override fun toString(): String {
        return "TaskStateBean{" +
                "state=" + stageToSTring +
                ", pos=" + pos +
                ", sec=" + sec +
                '}'
    }

    /**
     * Any stage outside the three constants prints as its raw number; for example, stage 2 gives
     * state=2.
     */
    private val stageToSTring: String
        get() = when (stage) {
            WAITING_STATE -> "任务等待中"
            IN_PROCESS_STATE -> "任务处理中"
            NONE_STATE -> "未找到任务 || 任务已完成"
            else -> stage.toString()
        }

}
