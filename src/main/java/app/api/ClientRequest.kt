package app.api

import app.config.TraceConfig
import com.fasterxml.jackson.core.type.TypeReference
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * A request to the AI cloud server named by TraceConfig.
 */
abstract class ClientRequest : BaseRequest() {

    /**
     * baseUrl() reads TraceConfig on every call, so a change applies to the next request.
     */
    companion object {
        /** Host plus path prefix of the cloud API, without a trailing slash. */
        @JvmStatic
        fun baseUrl(): String = TraceConfig.traceUrl + TraceConfig.tracePath
    }
}

/**
 * Hands a reply parsed as type, or the request's error bean, to callback.
 */
internal class ReplyCallback<T>(
    private val request: BaseRequest,
    private val type: TypeReference<T>,
    private val callback: (Any?) -> Unit
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // Transport failures reach the callback as -101 beans, not as exceptions.
        callback(request.toErrorBean(e))
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response after parsing, even when the callback throws.
        response.use {
            callback(BaseRequest.parseResponse(it, type, request.responseKind))
        }
    }
}
