/*
 * ViewModel for the toon style picker. loadData fetches styles from AiToonRepository, applies the
 * "new" flags saved in preferences, and publishes the list as StyleListState. A style tap is
 * throttled, clears the tapped style's new flag and stores it as the selection. It then checks the
 * network and AiStateChecker before emitting a PhotoEvent. onUnlockClick only acts after a tap has
 * set selectedStyle.
 */
package com.welnolix.perfectme.ai.aifunc.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util7.ClickThrottle
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.toon.AiToonRepository
import com.welnolix.perfectme.ai.toon.AiToonTracker
import com.welnolix.perfectme.bean.ai.style.AiToonStyle
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.mvvm.data.EventLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ai.state.PhotoEvent
import app.ai.state.StyleListState
import com.welnolix.perfectme.billing.NetworkChecker
import app.util6.PreferenceStore
import app.util6.ToastUtil

class AiToonFuncVM : ViewModel() {

    private val styles = MutableLiveData<StyleListState>()
    private val events = EventLiveData<PhotoEvent>()

    /**
     * Set by onStyleClick before the network and VIP checks, so it stays set even when those
     * checks turn the tap away.
     */
    private var selectedStyle: AiToonStyle? = null

  private fun isVipUser(): Boolean = AiStateChecker.isEnabled

    fun loadData() {
        loadStyles()
        refreshStyles()
    }

    private fun loadStyles() {
        viewModelScope.launch(Dispatchers.Main) {
            // A null result leaves styles unset, so observers get no list.
            AiToonRepository.loadStyles()?.let {
                // 已经点击 new 的就不需要 new 标识了
                for (style in it) {
                    // Only styles whose key clearNewFlag has written are overridden; the rest keep
                    // the flag the repository returned.
                    if (PreferenceStore.getPrefs().contains(NEW_PREFIX + style.styleId)) {
                        style.new =
                            PreferenceStore.getPrefs().getBoolean(NEW_PREFIX + style.styleId, true)
                    }
                }
                styles.value = StyleListState(data = it)
            }
        }
    }

    private fun refreshStyles() {
        viewModelScope.launch(Dispatchers.Main) {
            // The result is not used here; only the call into the repository matters.
            AiToonRepository.loadParams()
        }
    }

    /**
     * Tracks the pick and asks the view to open the photo screen for the selected style id, or
     * shows a failure toast if nothing is selected.
     */
    private fun applySelectedStyle() {
        selectedStyle?.let {
            AiToonTracker.trackStyleClickPick(it.styleId)
            postEvent(PhotoEvent.NavToPhoto(it.styleId))
        } ?: run {
            ToastUtil.showRes(R.string.tips_failed_msg)
        }
    }

    fun getStyles(): LiveData<StyleListState> = styles

    fun getEvents(): LiveData<PhotoEvent> = events

    private fun postEvent(event: PhotoEvent) {
        events.value = event
    }

    private fun clearNewFlag(pos: Int, data: AiToonStyle) {
        PreferenceStore.getEditor().putBoolean(NEW_PREFIX + data.styleId, false).apply()
        // Changes the list item in place without posting a new list, so RefreshItem(pos) is what
        // makes the row redraw. This needs styles loaded and pos inside the current list, or it
        // throws.
        styles.value!!.data[pos]!!.new = false
        postEvent(PhotoEvent.RefreshItem(pos))
    }

    private fun postDefaultEvent() {
        postEvent(PhotoEvent.DismissEvent)
    }

    fun onUnlockClick() {
        // Without an earlier style tap the click does nothing and is not tracked.
        val style = selectedStyle ?: return

        AiToonTracker.trackStyleClickGenerate(style.styleId)

        if (!NetworkChecker.getInstance().isConnected) {
            ToastUtil.showRes(R.string.tips_network_not_available)
            return
        }
        postEvent(PhotoEvent.ShowPreView(show = false))
        applySelectedStyle()
    }

    fun onStyleClick(pos: Int, data: AiToonStyle) {
        if (!ClickThrottle.isClickAllowed()) {
            return
        }
        AiToonTracker.trackStyleClick(data.styleId)

        // The flag is cleared before the network check, so an offline tap still removes it.
        if (data.new) {
            clearNewFlag(pos, data)
        }
        selectedStyle = data


        // 网络不给进
        if (!NetworkChecker.getInstance().isConnected) {
            ToastUtil.showRes(R.string.tips_network_not_available)
            return
        }

        // 非 vip 不给进
        if (!isVipUser()) {
            postEvent(PhotoEvent.BackEvent)
            return
        }

        // vip 情况
        if (AiToonRepository.hasUsed()) {
            postDefaultEvent()
        } else {
            postEvent(PhotoEvent.ShowPreView(show = true, style = data))
        }
    }

    fun release() {

    }

    companion object {
        private const val NEW_PREFIX = "ai_func_toon_new_prefix_"
    }
}
