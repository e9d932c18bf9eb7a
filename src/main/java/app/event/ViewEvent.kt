package app.event

import com.welnolix.perfectme.bean.ai.AiResultInfo

/**
 * page事件
 *
 * @property show - show/hidestatus
 * @property curCount - 当前已处理count
 * @property allCount - total处理count
 */
sealed class ViewEvent {
    object BackEvent : ViewEvent()
    object ExitEvent : ViewEvent()
    object ConfirmEvent : ViewEvent()
    object CancelEvent : ViewEvent()
    /** show详情event */
    data class DetailShowEvent(private val info: AiResultInfo, val index: Int) : ViewEvent()

    /** show保存进度event */
    data class ShowSaveLoadingEvent(val show: Boolean, val curCount: Int, val allCount: Int) : ViewEvent()

    /** show保存成功Prompt event */
    data class ShowSavedSucToastEvent(val show: Boolean) : ViewEvent()
}
