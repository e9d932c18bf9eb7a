/*
 * Builds the board-config endpoint URL for a single board from the shared TraceConfig settings.
 */
package app.fusion

import app.api.BaseRequest
import app.config.TraceConfig

class BoardConfigRequest(private val boardId: Int) : BaseRequest() {
    override val url: String
        get() {
            val config = TraceConfig.instance
            // Read again on every access and joined with no separators added, so boardId 7 gives
            // traceUrl + tracePath + "/board/config/7".
            return config.traceUrl + config.tracePath + "/board/config/" + boardId
        }

    companion object
}
