/*
 * Closed set of states for a generation result: idle, started, waiting with a position, success,
 * failure, cancelled, completed or dismissed.
 */
package app.ai

sealed class ResultState {
    object Idle : ResultState()
    object Started : ResultState()
    data class ShowWaiting(val pos: Int) : ResultState()
    data class ShowSuccess(val taskId: Long, val showToast: Boolean) : ResultState()
    data class ShowFail(val censorFail: Boolean, val blurPath: String?) : ResultState()
    object Cancelled : ResultState()
    object Completed : ResultState()
    object Dismissed : ResultState()
}
