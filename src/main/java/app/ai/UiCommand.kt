/*
 * Closed set of commands for a screen's UI: clear, reset, refresh, exit, select a function, scroll
 * thumbnails to an index, show dialogs, toggle loading or cancelling indicators, and dismiss.
 */
package app.ai

sealed class UiCommand {

    object Clear : UiCommand()

    object Reset : UiCommand()

    object Refresh : UiCommand()

    object Exit : UiCommand()

    data class SelectFunc(val index: Int) : UiCommand()

    data class ThumbToIndex(val index: Int) : UiCommand()

    data class ShowGenerateDialog(val bodyDialog: Boolean) : UiCommand()

    data class ShowLoading(val show: Boolean) : UiCommand()

    data class ShowCancelling(val show: Boolean) : UiCommand()

    object Dismiss : UiCommand()

}
