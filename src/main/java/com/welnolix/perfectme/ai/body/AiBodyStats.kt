/*
 * Sends analytics events for the body feature, each one routed through logEvent under the
 * "save_page" key. Most functions log on every call. Three of them log once: the user-count
 * exposure is guarded by a stored preference, so it survives restarts, while the banner and
 * home-recommend exposures use in-memory flags that reset only with the process. The style
 * functions put the caller's style string into the event name.
 */
package com.welnolix.perfectme.ai.body

import analytics.events.EventLogger
import app.util6.PreferenceStore

object AiBodyStats {

    /**
     * Every event value gets the same prefix, so onStyleClick("a") logs the pair ("save_page",
     * "ai增肌_点击风格_a").
     */
    private fun logEvent(event: String) {
        EventLogger.logEventPair("save_page", "ai增肌_$event")
    }

    /******* 扣卡任务 start *******/

    fun onTaskManualExit() {
        logEvent("扣卡任务_手动退出")
    }

    fun onTaskProcessFailed() {
        logEvent("扣卡任务_处理失败")
    }

    fun onTaskFailedYellowImage() {
        logEvent("扣卡任务_处理失败_黄图")
    }

    fun onTaskFailedRetry() {
        logEvent("扣卡任务_处理失败_重试")
    }

    fun onTaskFailedServerIssue() {
        logEvent("扣卡任务_处理失败_服务器问题")
    }

    fun onTaskProcessSuccess() {
        logEvent("扣卡任务_处理成功")
    }

    fun onTaskSuccessSave() {
        logEvent("扣卡任务_处理成功_保存")
    }

    /******* 扣卡任务 end *******/

    /******* 保存页 start *******/

    fun onSaveClick() {
        logEvent("保存页_保存")
    }

    fun onSaveEnter() {
        logEvent("保存页_进入")
    }

    fun onSaveShare() {
        logEvent("保存页_分享")
    }

    /******* 保存页 end *******/

    /******* 曝光 start *******/

    fun onExposureUserCount() {
        // The flag is written before logging, so later calls return early. Because of this, the
        // event fires at most once for as long as the stored preferences are kept.
        if (PreferenceStore.prefs.getBoolean("aigc_can_use_ai_body_event", false)) return
        PreferenceStore.edit2().putBoolean("aigc_can_use_ai_body_event", true).apply()
        logEvent("曝光_用户数")
    }

    fun onExposureBannerClick() {
        logEvent("曝光_banner_点击")
    }

    fun onExposurePopupClick() {
        logEvent("曝光_弹窗_点击")
    }

    fun onExposureHomeRecommendClick() {
        logEvent("曝光_首页推荐功能_点击")
    }

    /**
     * This is a plain field in the singleton, so it dedupes only within one process, and
     * concurrent callers are not coordinated.
     */
    private var bannerLogged = false
    fun onExposureBanner() {
        if (bannerLogged) return
        bannerLogged = true
        logEvent("曝光_banner")
    }

    /**
     * Unlike the banner and home-recommend exposures, the popup exposure has no guard and logs on
     * every call.
     */
    fun onExposurePopup() {
        logEvent("曝光_弹窗")
    }

    private var recommendLogged = false
    fun onExposureHomeRecommend() {
        if (recommendLogged) return
        recommendLogged = true
        logEvent("曝光_首页推荐功能")
    }

    /******* 曝光 end *******/

    /******* 页面 start *******/

    fun onStyleSelectPage() {
        logEvent("选图页")
    }

    fun onFeaturePageEnter() {
        logEvent("进入功能页")
    }

    fun onStyleSelectEnter() {
        logEvent("风格选择页")
    }

    fun onStyleEditMaskShow() {
        logEvent("风格选择页_编辑遮罩")
    }

    fun onStyleChangeImage() {
        logEvent("风格选择页_更换图片")
    }

    fun onFeaturePagePurchase() {
        logEvent("进入功能页_内购")
    }

    /******* 页面 end *******/

    /******* 鉴黄 start *******/

    fun onMattingApiError() {
        logEvent("鉴黄api出错")
    }

    fun onMattingFailed() {
        logEvent("鉴黄失败")
    }

    fun onMattingSuccess() {
        logEvent("鉴黄成功")
    }

    /******* 鉴黄 end *******/

    /******* 任务提交 start *******/

    fun onStyleClick(style: String) {
        logEvent("点击风格_$style")
    }

    fun onStylePurchaseClick(style: String) {
        logEvent("点击风格_${style}_内购")
    }

    /**
     * The submit, edit, generate, save and save-page variants all follow the same pattern, adding
     * their own suffix after the style.
     */
    fun onStyleSubmitClick(style: String) {
        logEvent("点击风格_${style}_提交")
    }

    fun onStyleEditClick(style: String) {
        logEvent("点击风格_${style}_编辑")
    }

    fun onStyleGenerateClick(style: String) {
        logEvent("点击风格_${style}_生成")
    }

    fun onStyleSaveClick(style: String) {
        logEvent("点击风格_${style}_保存")
    }

    fun onStyleEnterSavePage(style: String) {
        logEvent("点击风格_${style}_进保存页")
    }

    fun onTaskSubmitSuccess() {
        logEvent("扣卡任务_成功提交")
    }

    fun onTaskSubmitDeduct() {
        logEvent("扣卡任务_成功提交_扣卡")
    }
    
    fun onSaveEditClick() {
        logEvent("保存页_编辑")
    }

    /******* 任务提交 end *******/
}
