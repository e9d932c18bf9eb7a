/*
 * While DEBUG is false, every method returns before reaching android.util.Log or the listener.
 * With DEBUG true, logWithLevel sends level 0 to Log.d and any other level to Log.e, then passes
 * tag, content and level to the listener. logException hands the listener the full stack trace at
 * level 2, and logEvent uses level -1.
 */
package app.util6

import android.util.Log

/**
 * 调试日志工具：DEBUG 为 false 时所有方法都不输出。
 */
object Logger {

    private const val DEBUG: Boolean = false

    private var listener: ((String, String, Int) -> Unit)? = null

    @JvmStatic
    fun logException(tag: String, e: Exception) {
        if (!DEBUG) return
        val stack = Log.getStackTraceString(e)
        Log.e(tag, "Error: $e")
        listener?.invoke(tag, stack, 2)
    }

    @JvmStatic
    fun logInfo(tag: String, content: String) {
        if (!DEBUG) return
        logWithLevel(tag, content, 0)
    }

    @JvmStatic
    fun logWithLevel(tag: String, content: String, level: Int) {
        if (!DEBUG) return
        when (level) { 0 -> logDebug(tag, content); else -> logError(tag, content) }
        listener?.invoke(tag, content, level)
    }

    @JvmStatic
    fun logDebug(tag: String, content: String) { if (DEBUG) Log.d(tag, content) }
    @JvmStatic
    fun logError(tag: String, content: String) { if (DEBUG) Log.e(tag, content) }

    @JvmStatic
    fun logEvent(tag: String, event: String) {
        if (!DEBUG) return
        listener?.invoke(tag, event, -1)
        Log.e("EventRecorder", "${tag}_$event")
    }
}
