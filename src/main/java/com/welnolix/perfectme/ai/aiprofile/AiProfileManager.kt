/*
 * Turns AI style definitions into data the editor can use. The style list is read once under a
 * lock, filtered by each style's and skin's condition, sorted, and cached until resetCache
 * rebuilds it. A style's archive is downloaded and unpacked into its own directory by
 * downloadStyle, and only after that can loadRenderStates read the config.json there and turn each
 * typed entry into a RenderState. Remote fusion settings are written to disk and kept in memory
 * for findFusionStyle. A channel check, a board dialog and preference flags for "used" and "new"
 * control whether the feature is offered.
 */
package com.welnolix.perfectme.ai.aiprofile

import android.app.Activity
import android.content.Context
import android.util.Log
import app.api.BaseRequest
import fusion.StyleRequest
import app.storage.HttpClient
import app.storage2.DirectoryManager
import app.talletor.FlagApi
import app.reshape4.ReshapeUtil
import app.util2.ConfigHelper
import app.util6.Assertions
import app.util6.ConditionParser
import app.util6.FileUtils
import app.util2.AssetUtils
import app.util6.PreferenceStore
import app.util6.ThreadUtil
import api.CloudApi
import com.welnolix.perfectme.MyApplication
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.aifunc.AiFuncStateStore
import com.welnolix.perfectme.ai.aiprofile.renderstate.AdjustState
import com.welnolix.perfectme.ai.aiprofile.renderstate.BeautyState
import com.welnolix.perfectme.ai.aiprofile.renderstate.EffectState
import com.welnolix.perfectme.ai.aiprofile.renderstate.FacePlumpState
import com.welnolix.perfectme.ai.aiprofile.renderstate.FilterState
import com.welnolix.perfectme.ai.aiprofile.renderstate.MakeupState
import com.welnolix.perfectme.ai.aiprofile.renderstate.RenderState
import com.welnolix.perfectme.ai.aiprofile.renderstate.RetouchState
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.bean.ai.style.AiSkin
import com.welnolix.perfectme.bean.ai.style.AiStyle
import com.welnolix.perfectme.bean.makeup.MakeupConst
import com.welnolix.perfectme.bean.makeup.MakeupPartBean
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.dialog.ConfirmDialog
import com.welnolix.perfectme.manager.AutoBeautyManager
import com.welnolix.perfectme.manager.SortConfigManager
import com.welnolix.video.download.DownloadManager
import com.welnolix.video.download.DownloadState2
import com.welnolix.video.manager.EffectConfigManager
import com.welnolix.video.manager.MakeupResourceManager
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.BoardContentBean
import com.prilaren.serviceapi.bean.response.ChannelStateBean
import com.prilaren.serviceapi.bean.response.ProfileFusionStyle
import com.prilaren.serviceapi.bean.response.ProfileFusionStyleGroup
import com.prilaren.serviceapi.bean.response.ServerBean
import com.prilaren.serviceapi.bean.response.channelDisabled
import com.prilaren.serviceapi.bean.response.findLocaleLang
import app.util7.JsonUtils.fromJson
import app.util7.JsonUtils.parseJsonType
import app.util7.JsonUtils.writeJsonFile
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

object AiProfileManager {

    /**
     * Serialises loadAiStyles so that concurrent first callers build the list only once.
     */
    private val lock = Any()
    /**
     * Null means not loaded yet. It also stays null when the read returned null, so the next call
     * tries again.
     */
    private var cachedStyles: List<AiStyle>? = null
    /**
     * Set only by saveStyleConfig and never read back from the saved file, so it is null until a
     * fetch succeeds in this process.
     */
    private var fusionStyleGroup: ProfileFusionStyleGroup? = null

    // region style loading

    @JvmStatic
    fun loadAiStyles(): List<AiStyle>? = synchronized(lock) {
        // A cache hit returns the same list instance to every caller.
        cachedStyles ?: run {
            val result = FileUtils.readJsonOrFallback(
                "ai_profile_set.json",
                "ai_profile/ai_profile_set.json",
                object : TypeReference<MutableList<AiStyle>>() {},
            )
            // Filters the list in place and tolerates a null result. Sorting comes after this
            // step, so only the styles that were kept get ordered.
            filterStyles(result)
            SortConfigManager.getInstance().sortAiProfileList(result)
            cachedStyles = result
            result
        }
    }

    /**
     * Moved to the IO dispatcher because a first load reads files and copies thumbnails. A null
     * list becomes an empty one.
     */
    suspend fun loadStyleListSuspend(): List<AiStyle> {
        return withContext(Dispatchers.IO) {
            loadAiStyles().orEmpty()
        }
    }

    /**
     * Reads the style's extracted config.json, a JSON array, and builds one state per usable
     * entry. Entries that are not objects, or that lack a known type, are skipped. Any exception,
     * such as a missing file or bad JSON, is reported, and the states collected so far are
     * returned, so the list can be partial. For example, [Filter, broken Makeup, Beauty] yields
     * only the Filter state.
     */
    @JvmStatic
    fun loadRenderStates(styleName: String?): List<RenderState> {
        val states = ArrayList<RenderState>()
        // A null or empty name returns an empty list without touching the disk.
        if (styleName.isNullOrEmpty()) {
            return states
        }
        try {
            val directory = getStyleDir(styleName)
            val filePath = "$directory/config.json"
            val content = FileUtils.readFileText(filePath)
            val rootList = JSONArray(content)
            val count = rootList.length()
            for (index in 0 until count) {
                val item = rootList[index]
                if (item is JSONObject && !item.has("")) {
                    // The index is the entry's position in the array, counting skipped items.
                    // Effect ids are built from it.
                    val state = createRenderState(item, styleName, index)
                    if (state != null) {
                        states.add(state)
                    }
                }
            }
        } catch (e: Exception) {
            Assertions.reportThrowable(e)
        }
        return states
    }

    // endregion

    // region remote config

    fun fetchStyleConfigAsync() {
        // Fire-and-forget: the result arrives only through the CloudApi callback on a worker.
        ThreadUtil.runOnWorker {
            fetchStyleConfig()
        }
    }

    private fun fetchStyleConfig() {
        CloudApi.fetchProfileStyleConfig { serverBean ->
            saveStyleConfig(serverBean as ServerBean)
        }
    }

    private fun saveStyleConfig(serverBean: ServerBean) {
        // When data is null, both the file on disk and the in-memory group are left untouched.
        if (serverBean.data != null) {
            val cachedFile = File(getStyleConfigPath())
            // The old file is deleted and the parent directories are created before the new data
            // is written, so a first run without the directory still works.
            FileUtils.deleteRecursively(cachedFile)
            FileUtils.createParentDirs(cachedFile)
            val jsonData = serverBean.data
            cachedFile.writeJsonFile(jsonData)
            // The in-memory copy is updated only after the file has been written.
            fusionStyleGroup = serverBean.data as ProfileFusionStyleGroup?
        }
    }

    /**
     * Linear search that returns the first config entry whose style equals styleId, or null when
     * no group has been fetched.
     */
    fun findFusionStyle(styleId: String): ProfileFusionStyle? {
        val group = fusionStyleGroup ?: return null
        for (style in group.config) {
            if (style.style == styleId) {
                return style
            }
        }
        return null
    }

    // endregion

    // region download

    fun downloadStyle(styleName: String?, callback: (Boolean) -> Unit) {
        // A null or empty name is reported as success at once, so callers can treat "no style" as
        // ready.
        if (styleName.isNullOrEmpty()) {
            callback(true)
            return
        }
        val archiveUrl = getZipUrl(styleName)
        val archivePath = getZipPath(styleName)
        val extractDir = getStyleDir(styleName)
        val dirFile = File(extractDir)
        // An existing directory counts as downloaded; its contents are not checked.
        if (dirFile.exists()) {
            callback(true)
            return
        }
        // The download is keyed by styleName. Progress updates in states other than SUCCESS and
        // FAIL are ignored.
        DownloadManager.getInstance().download(styleName, archiveUrl, File(archivePath), object : DownloadManager.DownloadListener {
            override fun onProgress(name: String, current: Long, total: Long, state: DownloadState2?) {
                when (state) {
                    DownloadState2.SUCCESS -> {
                        val sceneDir = File(extractDir)
                        // The archive goes to FileUtils.moveFile with the style directory's parent
                        // as target, and the boolean it returns decides the outcome. The archive
                        // file is deleted afterwards either way.
                        val unpackOk = FileUtils.moveFile(archivePath, sceneDir.parent)
                        FileUtils.deletePath(archivePath)
                        if (unpackOk) {
                            callback(true)
                        } else {
                            // The download record for this URL is dropped before failure is
                            // reported.
                            DownloadManager.getInstance().removeDownload(archiveUrl)
                            callback(false)
                        }
                    }
                    DownloadState2.FAIL -> callback(false)
                    else -> {}
                }
            }

            // Always active, so the listener is never treated as abandoned.
            override fun isActive(): Boolean {
                return true
            }
        })
    }

    // endregion

    // region channel / gate

    @JvmStatic
    suspend fun checkChannelDisabled(context: Context): Boolean {
        // Returns true when the feature may be used and false when the channel is blocked, which
        // is the reverse of what the name suggests. A failed request or missing data returns true.
        // A blocked result first shows the board dialog and suspends until it is shown.
        val request = StyleRequest()
        // Bridges OkHttp's asynchronous callback into this coroutine. Each branch resumes exactly
        // once.
        val serverBean = suspendCoroutine<ServerBean> { continuation ->
            val callback: (ServerBean) -> Unit = { result -> continuation.resume(result) }
            val httpRequest = request.buildGet(null)
            HttpClient.enqueue(httpRequest, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A network failure becomes an error bean, which then fails the isSuc check
                    // and yields true.
                    callback(request.toErrorBean(e))
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response after parsing, even if parsing throws.
                    response.use { resp ->
                        val parsed = BaseRequest.Companion.parseResponse(
                            resp,
                            object : TypeReference<ChannelStateBean>() {},
                            request.responseKind
                        )
                        callback(parsed)
                    }
                }
            })
        }
        if (!serverBean.isSuc || serverBean.data == null) {
            return true
        }
        val state = serverBean.data as ChannelStateBean
        // The verdict depends on the user's pro status.
        val isBlocked = state.channelDisabled(ProManager.isPro())
        if (isBlocked) {
            showBoardIfNeeded(context)
        }
        return !isBlocked
    }

    // endregion

    // region availability

    @JvmStatic
    fun isAiProfileAvailable(): Boolean {
        // Available when the function is enabled remotely or the user has used it before. After
        // markUsed it stays available whatever the remote state.
        val available = AiFuncStateStore.isFuncEnabled("ai_profile") || hasUsedBefore()
        if (available) {
            // Exposure is logged on every call that returns true, so repeated checks log
            // repeatedly.
            AiProfileLogger.logUserExposure()
        }
        return available
    }

    fun markUsed() {
        PreferenceStore.edit2().putBoolean("aiprofile_has_used", true).apply()
    }

    private fun hasUsedBefore(): Boolean {
        return PreferenceStore.getPrefs().getBoolean("aiprofile_has_used", false)
    }

    // endregion

    // region new-prefix flag

    fun isNewStyle(aiStyle: AiStyle): Boolean {
        // Keyed per styleSymbol. The default is true, so a style counts as new until
        // markNewPrefixRead stores false.
        val key = "ai_func_prifile_new_prefix_${aiStyle.styleSymbol}"
        return PreferenceStore.getPrefs().getBoolean(key, true)
    }

    fun markNewPrefixRead(aiStyle: AiStyle): Boolean {
        PreferenceStore.edit2()
            .putBoolean("ai_func_prifile_new_prefix_${aiStyle.styleSymbol}", false)
            .apply()
        // Always returns false whatever was stored.
        return false
    }

    private fun refreshNewFlag(style: AiStyle) {
        // Only styles marked new in their JSON are checked, so a stored value can clear the flag
        // but never set it.
        if (style.new) {
            style.new = isNewStyle(style)
        }
    }

    // endregion

    // region filtering

    private fun filterStyles(list: MutableList<AiStyle>?) {
        // Replaces the list's contents in place, keeping the caller's list instance.
        if (list == null) return
        val kept = ArrayList<AiStyle>()
        for (style in list) {
            // A style whose condition fails is dropped before its skins are looked at.
            if (!ConditionParser.evaluate(style.condition)) {
                continue
            }
            filterSkins(style)
            // Runs after filterSkins, so a style whose skins all fail their conditions is removed.
            // A style with skins A (pass) and B (fail) is kept with only A.
            if (style.subParams.isNotEmpty()) {
                refreshNewFlag(style)
                kept.add(style)
            }
        }
        list.clear()
        list.addAll(kept)
    }

    private fun filterSkins(style: AiStyle) {
        val kept = ArrayList<AiSkin>()
        for (skin in style.subParams) {
            if (!ConditionParser.evaluate(skin.condition)) {
                continue
            }
            // The copy result is ignored, so a skin is kept even when its thumbnail asset is
            // missing.
            copySkinThumbnail(skin)
            kept.add(skin)
        }
        style.subParams = kept
    }

    private fun copySkinThumbnail(skin: AiSkin): Boolean {
        val assetExists = FileUtils.existsInAssets(skin.thumbSubPath)
        // Returns false without copying when the thumbnail is not bundled in assets.
        if (!assetExists) return false
        AssetUtils.copyAssetFile(
            skin.thumbSubPath,
            skin.localUrl
        )
        return true
    }

    // endregion

    // region board notice

    suspend fun showBoardIfNeeded(context: Context) {
        // The board text is fetched on the caller's coroutine before switching to the main thread.
        val contentResult = FlagApi.fetchBoardContentsByKey()
        val board = contentResult.data as Map<String, BoardContentBean>?
        val defaultLang = board?.findLocaleLang()
        // A null map or no matching locale falls back to AiBoardChecker's bean.
        val boardBean = defaultLang ?: AiBoardChecker.fallbackBean()
        withContext(Dispatchers.Main.immediate) {
            // Skips the dialog when the activity is finishing or destroyed. Contexts that are not
            // activities always proceed.
            if (context is Activity && (context.isFinishing || context.isDestroyed)) {
                return@withContext
            }
            // The confirm action is empty, so both buttons only close the dialog.
            ConfirmDialog(context, boardBean.title, boardBean.generateContent()) { }.apply {
                setCancelText(context.getString(R.string.contact))
                setConfirmText(boardBean.btnText)
                show()
            }
        }
    }

    // endregion

    // region path helpers

    fun getStyleDirPath(styleName: String): String {
        // Relative path shared by the local directory, the zip path and the download URL. For
        // "abc" it gives "ai_profile/style/abc" and, with the suffix, "ai_profile/style/abc.zip".
        return "ai_profile/style/$styleName"
    }

    private fun getStyleDir(styleName: String): String {
        return DirectoryManager.getChildFile(getStyleDirPath(styleName)).absolutePath
    }

    private fun getZipUrl(styleName: String): String {
        // The URL comes from resolving the relative zip path through ConfigHelper.
        return ConfigHelper.resolveText(getStyleDirPath(styleName) + ".zip")
    }

    private fun getZipPath(styleName: String): String {
        return DirectoryManager.getChildFile(getStyleDirPath(styleName) + ".zip").absolutePath
    }

    private fun getStyleConfigPath(): String {
        return DirectoryManager.getChildFile("ai_profile/style_info/style_config.json").absolutePath
    }

    // endregion

    // region cache management

    @JvmStatic
    fun resetCache() {
        // Runs on a worker, so callers return before the reload finishes.
        ThreadUtil.runOnWorker {
            clearCache()
        }
    }

    private fun clearCache() {
        cachedStyles = null
        // Reloads straight away so that the next caller finds a fresh list.
        loadAiStyles()
    }

    // endregion

    // region render state creation

    private fun createRenderState(obj: JSONObject, styleName: String, index: Int): RenderState? {
        // Entries missing either key are ignored rather than reported.
        if (!obj.has("type") || !obj.has("data")) {
            return null
        }
        // The data is serialised back to a string so that each type-specific parser can read it
        // with its own mapper. An unknown type is logged and yields null.
        val dataJson = obj["data"].toString()
        val type = obj["type"]
        if (type == "Filter") {
            return createFilterState(dataJson, styleName)
        }
        if (type == "Beauty") {
            return createBeautyState(dataJson)
        }
        if (type == "Retouch") {
            return createRetouchState(dataJson)
        }
        if (type == "FacePlump") {
            return createFacePlumpState(dataJson)
        }
        if (type == "Makeup") {
            return createMakeupState(dataJson, styleName)
        }
        if (type == "Effect") {
            return createEffectState(dataJson, styleName, index)
        }
        if (type == "Adjust") {
            return createAdjustState(dataJson)
        }
        Log.e("AiConfigManager", "无符合的类型" + obj["type"])
        return null
    }

    private fun createFilterState(dataJson: String, styleName: String): FilterState? {
        val detail = dataJson.fromJson(FilterState::class.java)
        if (detail != null) {
            // The LUT path is relative to the style name; lutName "warm" in style "abc" becomes
            // "abc/warm".
            detail.lutSubPath = "$styleName/${detail.lutName}"
        }
        return detail
    }

    private fun createBeautyState(dataJson: String): BeautyState? {
        val beautyModel = dataJson.fromJson(BeautyState::class.java) ?: return null
        // Ids are turned into indexes only when found (index >= 0). Otherwise the index from the
        // JSON stays.
        if (beautyModel.contourId.isNotEmpty()) {
            val contourIndex = AutoBeautyManager.getInstance().findContourIndex(beautyModel.contourId)
            if (contourIndex >= 0) {
                beautyModel.contourIndex = contourIndex
            }
        }
        if (beautyModel.frecklesId.isNotEmpty()) {
            val frecklesIndex = AutoBeautyManager.getInstance().findFrecklesIndex(beautyModel.frecklesId)
            if (frecklesIndex >= 0) {
                beautyModel.frecklesIndex = frecklesIndex
            }
        }
        return beautyModel
    }

    private fun createRetouchState(dataJson: String): RetouchState? {
        val raw = dataJson.parseJsonType(object : TypeReference<Map<String, Float>>() {})
        // A null or empty map yields no state at all.
        if (raw == null || raw.isEmpty()) {
            return null
        }
        // Starts from the default values, so reshape types absent from the JSON keep their
        // defaults.
        val fs = ReshapeUtil.createDefaultValues()
        val retouchState = RetouchState(fs)
        for ((key, value) in raw) {
            val floatValue = value.toFloat()
            try {
                // Unknown names are skipped. An exception on one key is reported and the remaining
                // keys still apply.
                val type = ReshapeUtil.fromName(key)
                if (type != null) {
                    // The enum ordinal is the slot in the intensities array.
                    val index = type.ordinal
                    val scaled = ReshapeUtil.adjustValue(type, floatValue)
                    retouchState.intensities!![index] = scaled
                }
            } catch (e: Exception) {
                Assertions.reportThrowable(e)
            }
        }
        return retouchState
    }

    private fun createFacePlumpState(dataJson: String): FacePlumpState? {
        return dataJson.fromJson(FacePlumpState::class.java)
    }

    private fun createMakeupState(dataJson: String, styleName: String): MakeupState? {
        // Invalid JSON throws here and reaches loadRenderStates' catch, which ends the whole list
        // at this entry.
        val obj = JSONObject(dataJson)
        if (!obj.has("makeup") || !obj.has("intensities")) {
            return null
        }
        val state = MakeupState()
        val makeupModel = state.makeupModel
        val subPath = obj.getString("makeup")
        // For style "abc" and makeup "m1", parts are scanned under "ai_profile/style/abc/m1".
        val path = "$styleName/$subPath"
        val intensityMap = obj.getJSONObject("intensities").toString().parseJsonType(
            object : TypeReference<Map<String, Float>>() {}
        )
        // "looks" is the fallback intensity for parts without their own entry.
        val globalIntensity = intensityMap["looks"]
        val beanList = MakeupResourceManager.scanPartDirs(subPath, getStyleDirPath(path)) as List<MakeupPartBean>
        for (bean in beanList) {
            val type = bean.type
            if (type == 10) {
                continue
            }
            makeupModel.setPartBeanByType(type, bean)
            // A part named in the map gets its own value; others get the looks value. When neither
            // exists, the part is set with no intensity.
            val value = intensityMap[MakeupConst.TYPE_NAMES[bean.type]] ?: globalIntensity
            if (value != null) {
                makeupModel.setIntensityByType(bean.type, value.toFloat())
            }
        }
        return state
    }

    private fun createEffectState(dataJson: String, styleName: String, index: Int): EffectState? {
        val layerList = EffectConfigManager.parseLayers(JSONArray(dataJson))
        // A missing or empty layer list gives no state and skips extraction.
        if (layerList == null || layerList.isEmpty()) {
            return null
        }
        // The id joins the style and entry position; the entry at index 3 of "abc" becomes
        // "abc_3".
        val effectState = EffectState("${styleName}_${index}", layerList)
        extractEffectFiles(styleName)
        return effectState
    }

    private fun extractEffectFiles(styleName: String) {
        // The style's effect folder is copied into the material directory and then deleted. A
        // later load finds no source and returns, relying on the first copy.
        val sourceDir = "${getStyleDir(styleName)}/effect"
        val materialFile = EffectConfigManager.getMaterialFile(styleName)
        val targetDir = materialFile.parent
        val sourceFile = File(sourceDir)
        if (!sourceFile.exists()) {
            return
        }
        FileUtils.copyDirectory(sourceDir, targetDir)
        FileUtils.deleteRecursively(sourceFile)
    }

    private fun createAdjustState(dataJson: String): AdjustState? {
        val adjustState = dataJson.fromJson(AdjustState::class.java)
        return adjustState
    }

    // endregion
}
