/*
 * Sealed set of display states: the fail state carries a censorship flag, success carries a task
 * id, and waiting carries an integer position.
 */
package com.welnolix.perfectme.ai.clothes.vm

sealed class ShowState {
    object ShowIdle : ShowState()
    object ShowLoading : ShowState()
    object ShowHidden : ShowState()
    data class ShowFail(val censorFail: Boolean) : ShowState()
    object ShowDismiss : ShowState()
    object ShowEmpty : ShowState()
    data class ShowSuccess(val taskId: Long) : ShowState()
    data class ShowWaiting(val pos: Int) : ShowState()
}
