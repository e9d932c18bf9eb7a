/*
 * Lists the display states of a processing flow; the failure, success, waiting and fake-progress
 * states carry a censor flag, a task id, a position or a progress value.
 */
package com.welnolix.perfectme.ai.body.vm

sealed class ShowState {
    object ShowHidden : ShowState()

    object ShowLoading : ShowState()

    object ShowEmpty : ShowState()

    object ShowCancel : ShowState()

    object ShowStart : ShowState()

    data class ShowFail(
        val censorFail: Boolean,
    ) : ShowState()

    data class ShowSuccess(
        val taskId: Long,
    ) : ShowState()

    data class ShowWaiting(
        val pos: Int,
    ) : ShowState()

    data class ShowModelFakeProcess(val process:Int) : ShowState()
}
