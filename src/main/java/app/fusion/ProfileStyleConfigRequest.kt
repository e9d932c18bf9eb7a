/*
 * Loads the profile-fusion style configuration with a GET request and hands the parsed
 * ProfileFusionStyleGroup, or an error bean, to a callback. Unlike the other profile-fusion
 * requests, fetchStyleConfig fetches no token first and wraps no callback. It goes straight to
 * buildGet, then enqueues with StyleConfigCallback.
 */
package app.fusion

import app.api.BaseRequest
import app.api.SubPathRequest
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ProfileFusionStyleGroup
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ProfileStyleConfigRequest : SubPathRequest(SUB_PATH) {
    fun fetchStyleConfig(callback: Function1<Any, Unit>) {
        // buildGet receives null, so this class supplies no extra data.
        val request = buildGet(null)
        HttpClient.instance.enqueue(request, StyleConfigCallback(callback, this))
    }

    internal class StyleConfigCallback(
        private val callback: Function1<Any, Unit>,
        private val request: BaseRequest
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // An IOException becomes the request's error bean and reaches the same callback as a
            // success.
            callback(request.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            response.use {
                // use closes the response after parsing and the callback.
                callback(BaseRequest.parseResponse(it, Type(), request.responseKind))
            }
        }

        internal class Type : TypeReference<ProfileFusionStyleGroup>()
    }

    companion object {
        private const val SUB_PATH = "/profile-fusion/style-config"
    }
}
