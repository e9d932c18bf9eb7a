/*
 * Toast lifecycle states. The singletons carry nothing, while waiting, success and fail carry a
 * position, task id or censor flag.
 */
package app.state

sealed class ToastState {
    object Hidden : ToastState()
    object Start : ToastState()
    object Reset: ToastState()

    data class ShowWaiting(val pos: Int) : ToastState()
    data class ShowSuccess(private val taskId: Long) : ToastState()
    data class ShowFail(val censorFail: Boolean) : ToastState()

    object Dismissed : ToastState()
    object Cancelled : ToastState()
}
