/*
 * Joins the subclass's prefix and each content with '_', so prefix "edit" with
 * track("face","save") logs "edit_face_save".
 */
package app.util6

import analytics.events.EventLogger

/**
 * 事件以 prefix 开头，各段以 '_' 连接后按 tag 记录。
 */
abstract class EventTracker {
    abstract val prefix: String
    abstract val tag: String

    fun track(vararg contents: String) {
        val sb = StringBuilder(prefix)
        for (content in contents) {
            sb.append('_').append(content)
        }
        EventLogger.logEventPair(tag, sb.toString())
    }
}
