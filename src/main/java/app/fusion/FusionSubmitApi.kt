/*
 * Submits an image fusion task and parses the reply into a CommitTaskBean. The request posts the
 * image URL, style, skin, VIP flag, task type and a locale code, together with the user's id and
 * an access token. startTokenGet supplies the token, and buildPostBody fills the data part, the
 * token header and the network info. FusionSubmitApiCallback then delivers either an error bean
 * from the request or the parsed result.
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
import app.network.addNetworkInfo
import app.network.addTokenHeader
import app.network.startTokenGet
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.CommitTaskBean
import java.io.IOException
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class FusionSubmitApi : SubPathRequest("/profile-fusion/asubmit") {

    /**
     * Sent as the version form field; this is separate from QueryParams.version, which is set to 3
     * below.
     */
    private val version = 1

    fun submit(imageUrl: String, vip: Boolean, style: String, skin: String, taskType: Int, gpId: String, callback: (Any?) -> Unit) {
        startTokenGet("ai_profile") { tokenGetter, token ->
            submitWithToken(callback, gpId, imageUrl, style, skin, vip, taskType, tokenGetter, token)
        }
    }

    /**
     * Maps the default locale's BCP 47 tag to the server's codes: zh-Hans-CN or zh-CN becomes
     * zh_CN, any ja tag becomes ja_JP and any en tag becomes en_US. Other tags pass unchanged, so
     * zh-TW is sent as zh-TW, hyphen included.
     */
    private fun resolveLocale(): String {
        return Locale.getDefault().toLanguageTag().let {
            when {
                isChineseLocale(it) -> "zh_CN"
                it.startsWith("ja") -> "ja_JP"
                it.startsWith("en") -> "en_US"
                else -> it
            }
        }
    }

    private fun isChineseLocale(locale: String?): Boolean {
        // A null tag counts as not Chinese; only the two simplified mainland forms match, compared
        // without regard to case.
        return locale?.lowercase(Locale.ROOT)?.let { "zh-hans-cn".equals(it, true) || "zh-cn".equals(it, true) } ?: false
    }

    private fun submitWithToken(callback: (Any?) -> Unit, gpId: String, imageUrl: String, style: String, skin: String, vip: Boolean, taskType: Int, tokenGetter: TokenGetter, token: String) {
        val callback2 = tokenGetter.wrapCallback(callback)
        val request = buildPost { buildPostBody(gpId, imageUrl, style, skin, vip, taskType, token,this) }
        HttpClient.enqueue2(request, FusionSubmitApiCallback(callback2,this))
    }

    private fun buildPostBody(gpId: String, imageUrl: String,style: String,skin: String, vip: Boolean, taskType: Int, token: String, post: MultipartRequest) {
        post.addData { fillDataBody( gpId, imageUrl, style,skin,vip, taskType,this ) }
        post.addTokenHeader { fillTokenBody(token,this)  }
        post.addNetworkInfo()
    }

    private fun fillDataBody(uid: String, imgUrl: String, style: String,skin: String, vipType: Boolean,taskType: Int,  data: QueryParams) {
       data.params["uid"] = uid
       data.params["platform"] = TraceConfig.maxRetries
       data.params["imgUrl"] = imgUrl
       data.params["style"] = style
       data.params["skin"] = skin
       // The boolean is sent as 1 or 0.
       data.params["vipType"] = if(vipType)1 else 0
       data.params["locale"] = resolveLocale()
       data.params["taskType"] = taskType
       data.params["version"] = version
       data.version = 3
    }

    private fun fillTokenBody(token: String, t: TokenParams) {
        t.token = token
        t.tokenType = 4
    }

    class FusionSubmitApiCallback(private val callback: (Any?) -> Unit, private val request: BaseRequest) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            response.use { callback(BaseRequest.parseResponse(it, SubmitResultType(), request.responseKind))}
        }

        class SubmitResultType : TypeReference<CommitTaskBean>()
    }
}
