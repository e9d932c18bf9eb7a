package app.ai.state

sealed class UiState {
    data class PageState(val tabs: MutableList<Any> = mutableListOf()) : UiState()
    /**
     * taskCount is a var, so one instance can change after it is emitted.
     */
    data class TaskCountState(var taskCount: Int = 0) : UiState()
}
