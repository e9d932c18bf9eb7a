/*
 * Closed set of user interactions a screen can send: dismiss or retry.
 */
package app.livedata

/**
 * 交互
 */
sealed class Action {
    object Dismiss : Action()
    object Retry : Action()
}
