/*
 * Sends AI profile analytics events to EventLogger, always with "save_page" as the key and the
 * event text as the value. Most events go through logPage, which adds the "AI证件照_" prefix. Task
 * events also start with a label chosen from the project's prjType. Some of them send a second
 * event through logTask, built from taskFromEvent, style and skin. Banner and home-recommend
 * exposures are logged once per process through in-memory flags, and user exposure is logged once
 * through a stored preference flag.
 */
package com.welnolix.perfectme.ai.aiprofile

import analytics.events.EventLogger
import app.util6.PreferenceStore
import com.welnolix.perfectme.bean.ai.prj.AiProfilePrj

object AiProfileLogger {

    /**
     * Lives in the singleton, so it is reset only when the process restarts; recommendLogged below
     * works the same way.
     */
    private var bannerLogged = false

    private var recommendLogged = false

    /**
     * For example, logEnterPage sends the value "AI证件照_进入功能页".
     */
    private fun logPage(eventName: String) {
        EventLogger.logEventPair("save_page", "AI证件照_$eventName")
    }

    /**
     * Sends nothing when taskFromEvent is null and does not add the page prefix; for example,
     * taskFromEvent "home", style "s1", skin "k2" and eventName "保存" give "home_s1_k2_保存".
     */
    private fun logTask(aiPrj: AiProfilePrj, eventName: String) {
        if (aiPrj.taskFromEvent != null) {
            EventLogger.logEventPair(
                "save_page",
                "${aiPrj.taskFromEvent}_" +
                        "${aiPrj.style}_" +
                        "${aiPrj.skin}_" +
                        eventName
            )
        }
    }

    fun logEnterPage() {
        logPage("进入功能页")
    }

    fun logUserExposure() {
        fun isLogged(): Boolean {
            return PreferenceStore.getPrefs().getBoolean("aigc_can_use_profile_event", false)
        }

        fun markLogged() {
            PreferenceStore.getEditor().putBoolean("aigc_can_use_profile_event", true).apply()
        }
        // The preference flag is set before the event is sent and is never reset here, so the
        // event fires only until the flag is stored.
        if (!isLogged()) {
            markLogged()
            logPage("曝光_用户数")
        }
    }

    fun logBannerClick() {
        logPage("曝光_banner_点击")
    }

    fun logBannerExposure() {
        if (!bannerLogged) {
            logPage("曝光_banner")
            bannerLogged = true
        }
    }

    fun logDialogClick() {
        logPage("曝光_弹窗_点击")
    }

    fun logDialogExposure() {
        logPage("曝光_弹窗")
    }

    fun logHomeButtonClick() {
        // Bypasses logPage, so this value has no "AI证件照_" prefix.
        EventLogger.logEventPair(
            "save_page", "首页按钮_AIPortrait_点击"
        )
    }

    fun logPreviewDialog(style: String, skin: String) {
        logPage("预览弹窗_${style}_${skin}")
    }

    fun logStyleClick(style: String) {
        logPage("点击风格_$style")
    }

    fun logCheckLater(aiPrj: AiProfilePrj) {
        logPage(getVersionLabel(aiPrj) + "任务_CheckLater")
    }

    fun logGoogleLoginSuccess() {
        logPage("谷歌登录_弹窗_登录成功")
    }

    fun logHomeRecommendClick() {
        logPage("曝光_首页推荐功能_点击")
    }

    fun logHomeRecommendExposure() {
        if (!recommendLogged) {
            recommendLogged = true
            logPage("曝光_首页推荐功能")
        }
    }

    fun logRecognizeFail() {
        logPage("识别失败")
    }

    fun logRecognizeSuccess() {
        logPage("识别成功")
    }

    fun logSubmitSuccess(aiPrj: AiProfilePrj) {
        logPage(getVersionLabel(aiPrj) + "任务_成功提交")
    }

    fun logUpload(aiPrj: AiProfilePrj) {
        logTask(aiPrj, "任务上传")
    }

    fun logBigPreviewEdit(aiPrj: AiProfilePrj) {
        logPage(getVersionLabel(aiPrj) + "任务_大图预览页_编辑")
    }

    fun logBigPreviewSave(aiPrj: AiProfilePrj) {
        logPage(getVersionLabel(aiPrj) + "任务_大图预览页_保存")
        // Sends a second event only when the project has a taskFromEvent.
        logTask(aiPrj, "保存")
    }

    fun logBigPreviewShare(aiPrj: AiProfilePrj) {
        logPage(getVersionLabel(aiPrj) + "任务_大图预览页_分享")
    }

    fun logSaveAll(aiPrj: AiProfilePrj) {
        logPage(getVersionLabel(aiPrj) + "任务_批量预览页_SaveAll_点击")
        logTask(aiPrj, "保存")
    }

    fun logSaveAllSuccess(aiPrj: AiProfilePrj) {
        logPage(getVersionLabel(aiPrj) + "任务_批量预览页_SaveAll_成功")
    }

    fun logLoadSuccess(aiPrj: AiProfilePrj) {
        logPage(getVersionLabel(aiPrj) + "任务_加载成功")
        logTask(aiPrj, "任务成功")
    }

    fun logLoadFail(aiPrj: AiProfilePrj) {
        // A failCode of 0 sends no event at all, not even the general failure event.
        if (aiPrj.failCode == 0) return
        logPage(getVersionLabel(aiPrj) + "任务_" + "加载失败")

        // Each range is half-open. State 4 or 5 adds a server sub-event only when failCode is in
        // serverErrorCodes, for example state 5 with -108. States 6–7 and 8–9 always add their
        // sub-event, and any other state sends only the general failure event.
        when (aiPrj.state) {
            in 4 until 6 -> {
                if (aiPrj.failCode in serverErrorCodes) {
                    logPage(getVersionLabel(aiPrj) + "任务_加载失败_服务器问题")
                }
            }
            in 6 until 8 -> {
                logPage(getVersionLabel(aiPrj) + "任务_加载失败_结果图下载")
            }
            in 8 until 10 -> {
                logPage(getVersionLabel(aiPrj) + "任务_加载失败_后处理")
            }
        }
    }

    /*** 导出：风格 + 肤色*/
    fun logExportStyle(aiPrj: AiProfilePrj) {
        logPage(getVersionLabel(aiPrj) +"导出风格_${aiPrj.style}_肤色_${aiPrj.skin}")
    }

    /**
     * A prjType of -1 gives "体验", and any other value gives "正式"; this label comes before every
     * task event built here.
     */
    private fun getVersionLabel(aiPrj: AiProfilePrj) =
        if (aiPrj.prjType == -1) "体验" else "正式"

    /**
     * Declared after its use, but the object's initializers run before any method can be called,
     * so the list is set by the time logLoadFail reads it.
     */
    private val serverErrorCodes = listOf(-101, -108, -109)

    fun logManualExit(aiPrj: AiProfilePrj) {
        logPage(getVersionLabel(aiPrj) + "任务_手动退出")
    }
}
