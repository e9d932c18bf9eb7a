package com.welnolix.perfectme.ai.aifunc.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welnolix.perfectme.R
import app.ai.state.AiStyleState
import app.ai.state.StyleEvent
import app.util6.ToastUtil
import com.welnolix.perfectme.ai.aiprofile.AiProfileManager
import com.welnolix.perfectme.bean.ai.style.AiSkin
import com.welnolix.perfectme.bean.ai.style.AiStyle
import com.welnolix.perfectme.mvvm.data.EventLiveData
import kotlinx.coroutines.launch

/**
 * 头像风格功能 vm。
 */
class AiProfileFuncVM : ViewModel() {

    /** Activity 的 ViewModel，用于权限检查 */
    private lateinit var acVm: AiFuncActivityVM

    /** 当前选中的风格对象 */
    private var curStyle: AiStyle? = null

    /** 当前选中的子风格标签对象 */
    private var curSkin: AiSkin? = null

    /** 数据状态 LiveData */
    val stateLiveData = MutableLiveData<AiStyleState>()

    /** 事件状态 LiveData */
    val eventLiveData = EventLiveData<StyleEvent>()

    /** 风格页面的状态对象 */
    private val model = AiStyleState.AiStylePageState(emptyList())

    /**
     * 发送事件。
     *
     * @param event 事件对象。
     */
    private fun dispatchEvent(event: StyleEvent) {
        eventLiveData.value = event
    }

    /**
     * 更新数据状态。
     *
     * @param styleState 风格页面状态数据。
     */
    private fun dispatchState(styleState: AiStyleState) {
        stateLiveData.value = styleState
    }

    /* 事件相关逻辑 */

    /**
     * 回调刷新事件。
     */
    private fun dispatchDefaultEvent() {
       dispatchEvent(StyleEvent.ClosePanelEvent)
    }

    /**
     * 回调“选择”事件。
     *
     * @param style         风格对象。
     * @param skin          子风格标签对象。
     */
    private fun callTopSelectEvent(style: AiStyle, skin: AiSkin) {
        val styleSymbol = style.styleSymbol
        val skinSymbol = skin.skinSymbol
        // A null preset name is passed on as an empty string.
        val presetName = skin.presetName ?: ""
        dispatchEvent(StyleEvent.NextEvent(styleSymbol, skinSymbol, styleRender = presetName))

    }

    /**
     * 回调“子风格”事件。
     *
     * @param skinList  子风格列表。
     * @param curSkin   子风格标签对象。
     */
    private fun callSkinPickerEvent(skinList: List<AiSkin>, curSkin: AiSkin) {
        dispatchEvent(StyleEvent.OpenSkinPanelEvent(skinList, curSkin))
    }

    private fun markIsReadSuspend(style: AiStyle) {
        // Only styles still flagged new are marked. The flag takes the manager's return value, and
        // the refresh event carries the style's index in the loaded list, or -1 if it is absent.
        if (style.new) {
            style.new = AiProfileManager.markNewPrefixRead(style)
            dispatchEvent(StyleEvent.RefreshStyleEvent(model.aiStyleFunc.indexOf(style)))
        }
    }

    /* 数据相关逻辑 */

    /**
     * 更新子风格选择状态。
     *
     * @param style 风格对象。
     * @param skin  子风格标签对象。
     */
    private fun updateSkinSelected(style: AiStyle, skin: AiSkin) {
        this.curStyle = style
        this.curSkin = skin
        dispatchDefaultEvent()
    }

    /* 按钮处理逻辑 */

    /**
     * 异步加载风格列表并更新状态。
     *
     */
    fun initSkinList(acVm: AiFuncActivityVM) {
        // This must run before applyRequest, because acVm is lateinit and reading it unset throws.
        this.acVm = acVm
        viewModelScope.launch {
            // The same model instance is filled and dispatched, so observers get one shared
            // object.
            this@AiProfileFuncVM.model.aiStyleFunc = AiProfileManager.loadStyleListSuspend()
            dispatchState(this@AiProfileFuncVM.model)
        }
    }

    /**
     * 选择子风格。
     *
     * @param skin 子风格标签对象。
     */
    fun selectChildSkin(skin: AiSkin) {
        // This is ignored while no style is selected.
        this.curStyle?.let { style ->
            updateSkinSelected(style, skin)
        }
    }

    /**
     * 选择风格。
     * 检查风格状态，如果是新风格，更新风格状态。
     * 查找默认子风格并应用，如果找不到，则以第一个子风格为默认子风格应用。
     * 如果是单项子风格或无风格，直接应用。
     * 如果是多项子风格，发送子风格选择事件。
     *
     * @param style 风格对象。
     */
    fun selectAiStyle(style: AiStyle) {
        this.curStyle = style
        this.curSkin = null

        markIsReadSuspend(style)


        // The default skin wins first. Otherwise the first skin applies directly when it is the
        // none skin or the style has a single skin. Otherwise the skin panel opens with the first
        // skin preselected. A style with no skins leaves no skin selected.
        val defaultSkin = style.findDefSkin()
        if (defaultSkin != null) {
            updateSkinSelected(style, defaultSkin)
            return
        }
        val firstSkin = style.findFirstSkin()
        if (firstSkin != null) {
            if (firstSkin.isNoneSkin || style.isSingleSkin) {
                updateSkinSelected(style, firstSkin)
                return
            }
            //显示子风格
            this.callSkinPickerEvent(style.subParams, firstSkin)
            return
        }
    }

    /**
     * 应用当前风格；未选择风格或子风格时提示。
     */
    fun applyStyle() {
        // Both a style and a skin must be set, or only the toast is shown.
        this.curStyle?.let { style ->
            this.curSkin?.let { skin ->
                callTopSelectEvent(style, skin)
                return
            }
        }
        ToastUtil.showRes(R.string.unSelected)
    }

    /**
     * 检查权限，通过后发送预览事件。
     */
    fun applyRequest() {
        if (!acVm.checkPrivilege("ai_profile_apply")) {
            return
        }
        // Once privileges pass, both curStyle and curSkin must be non-null, or this throws.
        dispatchEvent(StyleEvent.ToPreviewDialogEvent(curStyle!!, curSkin!!))
    }

    /**
     * 标签匹配时发送刷新事件。
     *
     * @param action 标签。
     */
    fun applyRequestSuccess(action: String?) {
        // The action must equal the tag given to checkPrivilege.
        if ("ai_profile_apply" == action) {
            dispatchDefaultEvent()
        }
    }

    /**
     * 标签匹配时发送刷新事件。
     *
     * @param action 标签。
     */
    fun applyRequestVerified(action: String?) {
        if ("ai_profile_apply" == action) {
            dispatchDefaultEvent()
        }
    }

}
