package app.censor

/**
 * Outcome of one image check: a success with log id and conclusion type, a service or token error,
 * or idle when no usable answer came back.
 */
sealed class LogResult {
    data class SucResult(val logId: Long, val type: Int) : LogResult() {
        /**
         * The service's conclusion type 1 means the image passed; any other type is a failed check.
         */
        val isSuccess: Boolean
            get() = type == 1
    }

    data class ErrorResult(
        val logId: Long? = null, val code: Int, val errorMsg: String? = null
    ) : LogResult()

    object IdleResult : LogResult()
}
