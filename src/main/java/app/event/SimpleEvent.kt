/*
 * A single-instance event that carries no data.
 */
package app.event

/**
 * 简单event（simple notify）
 */
sealed class SimpleEvent {
    object SimpleEventInstance : SimpleEvent()
}
