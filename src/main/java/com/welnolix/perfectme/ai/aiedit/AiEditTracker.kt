/*
 * Builds analytics events for the AI edit result page. Every event is logged under the "save_page"
 * key with a value of "图片_ai_" plus an event name, most names shaped as func_style_action.
 * trackApplyWithStyle stores the function and style in shared object state so a later trackSave
 * can log a save for them; clearPending drops that pair without logging.
 */
package com.welnolix.perfectme.ai.aiedit

import analytics.events.EventLogger

/**
 * AI编辑结果页埋点追踪器。
 */
object AiEditTracker {

    private var pendingFunc: String? = null
    private var pendingStyle: String? = null

    private fun logEvent(eventName: String) {
        EventLogger.logEventPair("save_page", "图片_ai_$eventName")
    }

    fun trackApply() {
        logEvent("应用")
    }

    fun trackTaskCancel(func: String, style: String) {
        logEvent("${func}_${style}_任务取消")
    }

    fun trackClick(func: String) {
        logEvent("${func}_点击")
    }

    fun trackConfirmDeduct(func: String, style: String) {
        logEvent("${func}_${style}_确认扣卡")
    }

    fun trackEnter() {
        logEvent("进入")
    }

    /**
     * Logs only when an earlier apply stored both values, then clears them, so a second save
     * without a new apply logs nothing; for example func "body" and style "s1" give
     * "图片_ai_body_s1_保存".
     */
    fun trackSave() {
        val func = pendingFunc
        val style = pendingStyle
        if (func != null && style != null) {
            logEvent("${func}_${style}_保存")
            pendingFunc = null
            pendingStyle = null
        }
    }

    fun trackGenerateClick(func: String, style: String) {
        logEvent("${func}_${style}_点击生成")
    }

    fun trackStartTask(func: String, style: String) {
        logEvent("${func}_${style}_开始新任务")
    }

    fun trackStyleClick(func: String, style: String) {
        logEvent("${func}_${style}_点击")
    }

    /** 记录应用事件，并暂存功能与风格，供保存时埋点使用。 */
    fun trackApplyWithStyle(func: String, style: String) {
        pendingFunc = func
        pendingStyle = style
        logEvent("应用_${func}_${style}")
    }

    fun trackCancelConfirm(func: String, style: String) {
        logEvent("${func}_${style}_任务取消确定")
    }

    fun clearPending() {
        pendingFunc = null
        pendingStyle = null
    }

    fun trackTaskComplete(func: String, style: String) {
        logEvent("${func}_${style}_任务完成")
    }
}
