package app.event

/**
 * page状态event
 *
 * @property pageType - pagetype
 * @property templateNum - templategroup数量
 */
sealed class PageEvent {
    /**
     * Fields are mutable, so holders can update an event in place.
     */
    data class PageState(var pageType: Int = 0, var templateNum: Int = 0) : PageEvent() {
        companion object
    }
}
