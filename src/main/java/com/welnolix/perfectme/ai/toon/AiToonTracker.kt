/*
 * Builds analytics event names for the AI toon feature and sends each one through EventLogger as a
 * value under the "save_page" key. Public methods pass an action segment, and the private helpers
 * nest: per-style actions go through trackMoreAction, then trackSavePage, then trackEvent, each
 * adding its own prefix. A few exposure events are logged only once, either per process through
 * in-memory flags or across launches through a stored preference.
 */
package com.welnolix.perfectme.ai.toon

import analytics.events.EventLogger
import app.util6.PreferenceStore

@Suppress("unused")
object AiToonTracker {

    /**
     * These flags live in memory only, so banner and home-recommend exposures log at most once per
     * process, and again after a restart.
     */
    private var bannerTracked = false
    private var homeRecommendTracked = false

    /**
     * Every event goes out as the pair ("save_page", "ai漫画_" + event).
     */
    private fun trackEvent(event: String) {
        EventLogger.logEventPair("save_page", "ai漫画_$event")
    }

    private fun trackSavePage(action: String) {
        trackEvent("保存页_$action")
    }

    /**
     * Style name and action are joined with no separator, so callers pass actions with a leading
     * underscore. For example, trackStyleGenerate("A") logs "ai漫画_保存页_更多_A_生成".
     */
    private fun trackMoreAction(styleName: String, action: String) {
        trackSavePage("更多_$styleName$action")
    }

    /**
     * An empty action leaves only the style segment, giving "ai漫画_保存页_更多_A".
     */
    fun trackStyleOpen(styleName: String) {
        trackMoreAction(styleName, "")
    }

    fun trackStyleGenerate(styleName: String) {
        trackMoreAction(styleName, "_生成")
    }

    fun trackStyleSubmit(styleName: String) {
        trackMoreAction(styleName, "_提交")
    }

    fun trackStylePurchase(styleName: String) {
        trackMoreAction(styleName, "_内购")
    }

    fun trackStyleSave(styleName: String) {
        trackMoreAction(styleName, "_保存")
    }

    fun trackStyleSavePage(styleName: String) {
        trackMoreAction(styleName, "_进保存页")
    }

    fun trackPickPhoto() {
        trackSavePage("选图")
    }

    fun trackReviewSuccess() {
        trackEvent("鉴黄成功")
    }

    fun trackReviewFailed() {
        trackEvent("鉴黄失败")
    }

    fun trackSaveClick() {
        trackSavePage("保存")
    }

    fun trackShareClick() {
        trackSavePage("分享")
    }

    fun trackEnter() {
        trackSavePage("进入")
    }

    fun trackEdit() {
        trackSavePage("编辑")
    }

    /**
     * The style-click events skip the save-page segment and go straight to trackEvent.
     */
    fun trackStyleClick(styleName: String) {
        trackEvent("点击风格_$styleName")
    }

    fun trackStyleClickGenerate(styleName: String) {
        trackEvent("点击风格_${styleName}_生成")
    }

    fun trackStyleClickPurchase(styleName: String) {
        trackEvent("点击风格_${styleName}_内购")
    }

    fun trackStyleClickSubmit(styleName: String) {
        trackEvent("点击风格_${styleName}_提交")
    }

    fun trackStyleClickPick(styleName: String) {
        trackEvent("点击风格_${styleName}_选图")
    }

    fun trackStyleClickSave(styleName: String) {
        trackEvent("点击风格_${styleName}_保存")
    }

    fun trackStyleClickSavePage(styleName: String) {
        trackEvent("点击风格_${styleName}_进保存页")
    }

    fun trackFeaturePageEnter() {
        trackEvent("进入功能页")
    }

    fun trackFeaturePagePurchase() {
        trackEvent("进入功能页_内购")
    }

    /**
     * Logs the user-count exposure at most once across launches: the stored flag is checked first
     * and set before the event is sent.
     */
    fun trackExposureUserCount() {
        val prefs = PreferenceStore.getPrefs()
        if (prefs.getBoolean("aigc_can_use_ai_toon_event", false)) return
        PreferenceStore.edit2().putBoolean("aigc_can_use_ai_toon_event", true).apply()
        trackEvent("曝光_用户数")
    }

    fun trackBannerClick() {
        trackEvent("曝光_banner_点击")
    }

    fun trackPopupClick() {
        trackEvent("曝光_弹窗_点击")
    }

    fun trackHomeRecommendClick() {
        trackEvent("曝光_首页推荐功能_点击")
    }

    fun trackBannerExposure() {
        if (bannerTracked) return
        bannerTracked = true
        trackEvent("曝光_banner")
    }

    /**
     * Unlike the banner and home-recommend exposures, this has no guard and logs on every call.
     */
    fun trackPopupExposure() {
        trackEvent("曝光_弹窗")
    }

    fun trackHomeRecommendExposure() {
        if (homeRecommendTracked) return
        homeRecommendTracked = true
        trackEvent("曝光_首页推荐功能")
    }

    fun trackCardTaskSubmitSuccess() {
        trackEvent("扣卡任务_成功提交")
    }

    fun trackCardTaskDeduct() {
        trackEvent("扣卡任务_成功提交_扣卡")
    }

    fun trackCardTaskSuccess() {
        trackEvent("扣卡任务_处理成功")
    }

    fun trackCardTaskSaved() {
        trackEvent("扣卡任务_处理成功_保存")
    }

    fun trackCardTaskFailed() {
        trackEvent("扣卡任务_处理失败")
    }

    fun trackCardTaskFailedGraph() {
        trackEvent("扣卡任务_处理失败_黄图")
    }

    fun trackCardTaskServerError() {
        trackEvent("扣卡任务_处理失败_服务器问题")
    }

    fun trackCardTaskRetry() {
        trackEvent("扣卡任务_处理失败_重试")
    }

    fun trackCardTaskManualExit() {
        trackEvent("扣卡任务_手动退出")
    }
}
