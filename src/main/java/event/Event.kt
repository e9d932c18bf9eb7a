package event

sealed class Event {

    /**
     * show true displays the login UI, false hides it.
     */
    data class LoginEvent(
        val show: Boolean, // true: 显示  false: 隐藏
    ) : Event()

    data class VerifyEvent(
        val verify: Boolean,
    ) : Event()

    data class AiCardBuyEvent(
        val show: Boolean,          // true: 显示  false: 隐藏
        val func: String? = null,
    ) : Event()

}
