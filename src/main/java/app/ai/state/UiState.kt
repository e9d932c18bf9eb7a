/*
 * Sealed UI states for the tab list and task count.
 */
package app.ai.state

import com.welnolix.perfectme.bean.ai.func.AiFuncTab

sealed class UiState {
    data class PageState(val tabs: MutableList<AiFuncTab> = mutableListOf()) : UiState()
    /**
     * Count starts at zero.
     */
    data class TaskCountState(var taskCount: Int = 0) : UiState()
}
