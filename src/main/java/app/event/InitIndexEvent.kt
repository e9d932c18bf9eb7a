package app.event

/**
 * initializeindex相关event
 *
 * @property show - show/hidestatus
 * @property index - index
 * @property count - total count
 */
sealed class InitIndexEvent {
    data class ShowLoadingEvent(val show: Boolean) : InitIndexEvent()

    object InitEmptyEvent : InitIndexEvent()

    /**
     * Hint and point events carry the same index and count pair but are distinct types.
     */
    data class InitIndexHintEvent(val index: Int, val count: Int) : InitIndexEvent()

    data class InitIndexPointEvent(val index: Int, val count: Int) : InitIndexEvent()

    // Tips for saving successfully
    data class ShowSavedSucToastEvent(val show: Boolean) : InitIndexEvent()

    /**
     * Single stateless marker with no payload.
     */
    object InitCompleteEvent : InitIndexEvent()
}
