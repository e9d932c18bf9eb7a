/*
 * Holds the state behind a themed screen. It loads a config from JSON on a background flow and
 * posts it to LiveData. Item clicks go either to an AI style and skin path or to EnterEditManager,
 * and it also tracks loading, progress and a chosen SkuItem for purchase. One-time UI reactions
 * are sent through the single uiEvent stream of HalloweenEvent values. init must be called before
 * any config arrives, and purchase does nothing until selectSku has stored an item.
 */
package com.welnolix.perfectme.theme.halloween

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.ai.aiprofile.AiProfileManager
import com.welnolix.perfectme.ai.aiprofile.AiProfileRepository
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.ai.style.AiSkin
import com.welnolix.perfectme.bean.ai.style.AiStyle
import com.welnolix.perfectme.bean.theme.halloween.HalloweenConfig
import analytics.events.EventLogger
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.mvvm.data.EventLiveData
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import com.welnolix.perfectme.sku.bean.SkuItem
import com.welnolix.perfectme.sku.bean.isMonth
import app.dialog2.LinkDialog
import app.util6.FileUtils
import app.util6.NetworkUtil
import com.fasterxml.jackson.core.type.TypeReference
import com.welnolix.perfectme.billing.PurchaseHelper
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.data.ProManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Halloween theme view-model.
 */
class HalloweenVM : ViewModel() {

    // startup config

    private val configData = MutableLiveData<HalloweenConfig>()
    val config: LiveData<HalloweenConfig> = configData

    /**
     * The flow is cold, so the file is read and processed again each time the flow is collected,
     * which happens once per init call.
     */
    private val flow: Flow<HalloweenConfig?> = flow {
        // readJsonOrFallback may return null, and a null is emitted as it is, so observers of
        // config can receive null.
        val config = FileUtils
            .readJsonOrFallback("halloween.json", "theme/halloween.json", object : TypeReference<HalloweenConfig>() {})
            ?.also { cfg ->
                // AI groups are dropped when AI is not supported
                cfg.groups?.takeIf { !AiProfileManager.isAiProfileAvailable() }?.let { list -> list.removeAll { it.isAi } }
                // Numbering starts at 1 and runs after AI groups are removed, so with groups [A,
                // Ai, B] and AI unavailable, A gets 1 and B gets 2.
                cfg.groups?.forEachIndexed { index, group -> group.index = index + 1 }
            }
        emit(config)
    }.flowOn(Dispatchers.Default)

    // loading / progress

    private val loading = NonNullLiveData(false)
    /**
     * Because of distinctUntilChanged, calling startLoading twice in a row delivers true to
     * observers only once.
     */
    val loadingState: LiveData<Boolean> = loading.distinctUntilChanged()

    val progressEvent = EventLiveData(0)

    // ai selection

    private var selectedStyle: AiStyle? = null
    /**
     * selectedStyle and selectedSkin are set only by applyAiStyle and read only by
     * reapplySelection, and nothing here clears them.
     */
    private var selectedSkin: AiSkin? = null

    // purchase/sku

    private val skuData = MutableLiveData<SkuItem>()
    val sku: LiveData<SkuItem> = skuData

    val uiEvent = EventLiveData<HalloweenEvent>()

    // actions

    fun init() {
        // Collection is tied to viewModelScope and stops when the view-model is cleared, and
        // calling init again reloads the file and posts it again.
        viewModelScope.launch {
            flow.collect { cfg ->
                configData.postValue(cfg)
            }
        }
    }

    fun onAiApply(style: String, skin: String?) {
        viewModelScope.launch {
            // async followed at once by await just runs loadAiStyles on Default, and a null result
            // ends the coroutine without any event.
            val aiConfig = async(Dispatchers.Default) {
                AiProfileManager.loadAiStyles()
            }.await() ?: return@launch
            val aiStyle = aiConfig.firstOrNull { it.styleId == style } ?: return@launch
            // A skin id that matches nothing, null included, falls back to the style's default
            // skin, and if that is missing too, only the style is sent as StyleOnly.
            val aiSkin = aiStyle.subParams.firstOrNull { it.skinId == skin } ?: aiStyle.findDefSkin()
            // LiveData.setValue must run on the main thread, hence the switch back to Main.
            withContext(Dispatchers.Main) {
                if (aiSkin != null) {
                    applyAiStyle(aiStyle, aiSkin)
                } else {
                    uiEvent.setValue(HalloweenEvent.StyleOnly(aiStyle))
                }
            }
        }
    }

    fun onItemClick(to: ClickParam) {
        // Clicks made while offline are dropped with no event and no log.
        if (!NetworkUtil.isNetworkAvailable()) return
        reportClick(to)
        if ("AiProfile" == to.func) {
            handleAiParam(to.param)
        } else {
            EnterEditManager.getInstance().applyClick(to)
        }
    }

    private fun handleAiParam(param: String?) {
        // For the param "s1,k2" the style is "s1" and the skin is "k2", while for "s1" the skin is
        // null. split always returns at least one element, so the takeIf only stops a null param,
        // and a blank param gives the style "".
        val parts = param?.trim()?.split(",")?.takeIf { it.isNotEmpty() } ?: return
        val skinId = parts.getOrNull(1)
        onClickAIFunc(parts[0], skinId)
    }

    private fun onClickAIFunc(style: String, skin: String?) {
        viewModelScope.launch {
            uiEvent.setValue(HalloweenEvent.SkinSelected(style, skin))
        }
    }

    private fun reportClick(to: ClickParam) {
        if ("AiProfile" == to.func) {
            EventLogger.logEventPair("save_page", "theme_halloween_AI_${to.param}")
            return
        }
        // Tool id 31 logs "makeup_" plus param, 30 logs "effect_" plus param, and any other id
        // logs "edit_" plus the func name.
        val typeId = EditHistory.getInstance().getToolId(to.func)
        if (typeId == 31) {
            EventLogger.logResourceUse("makeup_" + to.param)
        } else if (typeId == 30) {
            EventLogger.logResourceUse("effect_" + to.param)
        } else {
            EventLogger.logResourceUse("edit_" + to.func)
        }
    }

    fun applyAiStyle(style: AiStyle, skin: AiSkin) {
        selectedStyle = style
        selectedSkin = skin
        // The choice is stored before the check, so even after AiUnavailable is sent,
        // reapplySelection can still emit it later.
        if (isAiEnabled()) {
            postAiApply(style, skin)
        } else {
            uiEvent.setValue(HalloweenEvent.AiUnavailable)
        }
    }

    private fun isAiEnabled(): Boolean {
        return AiStateChecker.isEnabled
    }

    fun saveAiSelection(style: AiStyle, skin: AiSkin) {
        // A null presetName is passed on as an empty package name.
        saveAiProfile(style.styleSymbol, skin.skinSymbol, skin.presetName.orEmpty())
    }

    private fun postAiApply(style: AiStyle, skin: AiSkin) {
        // Both events go through the same stream, with ClearAi set before AiApplied each time.
        uiEvent.setValue(HalloweenEvent.ClearAi)
        uiEvent.setValue(HalloweenEvent.AiApplied(style, skin))
    }

    private fun saveAiProfile(styleSymbol: String, skinSymbol: String, stylePackage: String) {
        // The render params are stored before the edit manager is reset and AI_PROFILE is entered.
        AiProfileRepository.setRenderParams(styleSymbol, skinSymbol, stylePackage)
        EnterEditManager.getInstance().reset()
        EnterEditManager.getInstance().enterEditByName("AI_PROFILE", null)
    }

    fun reapplySelection() {
        val style = selectedStyle ?: return
        val skin = selectedSkin ?: return
        postAiApply(style, skin)
    }

    fun setProgress(progress: Int) {
        progressEvent.setValue(progress)
    }

    fun startLoading() {
        loading.setValue(true)
    }

    fun stopLoading() {
        loading.setValue(false)
    }

    fun selectSku(skuItem: SkuItem) {
        skuData.setValue(skuItem)
    }

    fun purchase(activity: Activity) {
        // If no SkuItem has been selected, the call returns without any callback or event.
        val item = skuData.value ?: return
        PurchaseHelper.startPurchase(activity, item.sku, object : PurchaseHelper.PurchaseCallback {
            override fun onSuccess() {
                // A month sku logs the first label, and any other sku logs the second.
                if (item.isMonth()) {
                    EventLogger.logEventPair("save_page", "theme_halloween_VIP_月订阅解锁")
                } else {
                    EventLogger.logEventPair("save_page", "theme_halloween_VIP_年订阅解锁")
                }
                // The purchase is marked even if the activity is finishing, and only the loading
                // and event updates are skipped then.
                ProManager.markPurchased(item.sku)
                if (!activity.isFinishing && !activity.isDestroyed) {
                    stopLoading()
                    uiEvent.setValue(HalloweenEvent.PurchaseSuccess)
                }
            }

            override fun onFailure() {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // The dialog's action calls purchase again with the same activity, which reads
                    // skuData afresh.
                    LinkDialog(activity) { purchase(activity) }.show()
                }
            }
        })
    }
    fun notifyDismiss() {
        uiEvent.setValue(HalloweenEvent.Dismissed)
    }

    fun notifyPaywall() {
        uiEvent.setValue(HalloweenEvent.PaywallShown)
    }

    companion object

}
