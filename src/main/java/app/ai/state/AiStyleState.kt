package app.ai.state

sealed class AiStyleState {
    /**
     * Both the list reference and its contents can be changed after creation.
     */
    data class AiStylePageState(
        var aiStyleFunc: MutableList<Any>
    ) : AiStyleState()
}
