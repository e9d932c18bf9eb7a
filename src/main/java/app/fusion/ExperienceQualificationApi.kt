/*
 * Posts a user's id to the experience-qualification endpoint and hands back either an error bean
 * or an ExperienceBean parsed from the reply. submit first waits for a token from startTokenGet.
 * It then builds a multipart POST whose data part holds uid and platform and whose token header
 * carries the token with type 4. The TokenGetter wraps the caller's callback before the response
 * handler receives it.
 */
package app.fusion

import app.api.BaseRequest
import app.api.SubPathRequest
import app.config.TraceConfig
import app.network.MultipartRequest
import app.network.QueryParams
import app.network.TokenGetter
import app.network.TokenParams
import app.network.addData
import app.network.addTokenHeader
import app.network.startTokenGet
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ExperienceBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ExperienceQualificationApi : SubPathRequest("/profile-fusion/experience-qualification/q") {

    fun submit(gpId: String, callback: (Any?) -> Unit) {
        startTokenGet("ai_profile") { tokenGetter, token ->
            submitWithToken(callback, gpId, tokenGetter, token)
        }
    }

    private fun submitWithToken(callback: (Any?) -> Unit, gpId: String, tokenGetter: TokenGetter, token: String) {
        val callback2 = tokenGetter.wrapCallback(callback)
        // buildPost runs the lambda with the MultipartRequest as receiver, so this inside it is
        // the request being built, not the API object.
        val request = buildPost { buildPostBody(gpId, token,this) }
        HttpClient.enqueue2(request, ExperienceQualificationApiCallback(callback2,this))
    }

    private fun buildPostBody(gpId: String, token: String, post: MultipartRequest) {
        post.addData { fillDataBody( gpId,this ) }
        post.addTokenHeader { fillTokenBody(token,this)  }
    }

    private fun fillDataBody(uid: String, data: QueryParams) {
        data.params["uid"] = uid
        data.params["platform"] = TraceConfig.maxRetries
        data.version = 3
    }

    private fun fillTokenBody(token: String, t: TokenParams) {
        t.token = token
        t.tokenType = 4
    }

    class ExperienceQualificationApiCallback(private val callback: (Any?) -> Unit, private val request: BaseRequest) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response after parsing, even if parsing throws.
            response.use { callback(BaseRequest.parseResponse(it, ExperienceResultType(), request.responseKind))}
        }

        class ExperienceResultType : TypeReference<ExperienceBean>()
    }
}
