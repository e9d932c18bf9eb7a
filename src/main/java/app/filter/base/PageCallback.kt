package app.filter.base

/**
 * A page's handler for the edit events LifecycleDispatcher sends; tag keys it in the dispatcher.
 */
interface PageCallback {
    /**
     * The dispatcher keys callbacks by tag, so each page needs its own.
     */
    val tag: String

    fun onCapture()
    fun onConfirm()
    fun onRevise()
    fun onClick()
    fun onCommit()
    fun onEdit()
    fun onSave()
    fun onDetach()
}
