/*
 * Turns each page event into a save_page analytics event named from the page label, editType and
 * an event label.
 */
package app.filter.base

import analytics.events.EventLogger

class MainPageHandler(private val editType: String) : PageCallback {
    private val pageName = "新首页"

    private fun track(eventType: String) {
        EventLogger.logEventPair(
            "save_page",
            "${pageName}_${editType}_$eventType"
        )
    }

    /**
     * onConfirm, onCommit and onSave log the same label, as do onRevise and onEdit, so the log
     * cannot tell these apart.
     */
    override fun onCapture() = track("拍摄")
    override fun onConfirm() = track("保存")
    override fun onRevise() = track("编辑")
    override fun onClick() = track("点击")
    override fun onCommit() = track("保存")
    override fun onEdit() = track("编辑")
    override fun onSave() = track("保存")
    override val tag = "MainPage"

    override fun onDetach() {
        ImageFilter.prepare(this)
    }
}
