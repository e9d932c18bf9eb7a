/*
 * Submits an image URL for processing and returns either a CommitTaskBean or an error bean.
 * submitImage waits for a token from startTokenGet and wraps the callback with the token getter.
 * It then builds a POST whose body carries the app, user, image, VIP and locale fields and whose
 * header carries the token with type 4, and enqueues it with SubmitCallback. The locale property
 * maps the default Java locale onto a small set of server codes.
 */
package app.cydelin

import app.api.BaseRequest
import app.config.TraceConfig
import app.network.addData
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

class SubmitCydeLinRequest : ApiSubRequest("/pm-cydelin/asubmit") {
    private val locale: String
        get() {
            val locale = Locale.getDefault().toLanguageTag()
            // For example, "zh-CN" and "zh-Hans-CN" give "zh_CN", "ja-JP" gives "ja_JP" and
            // "en-GB" gives "en_US". "zh-TW" or "fr-FR" fall through unchanged, still with a
            // hyphen.
            return when {
                isChineseLocale(locale) -> {
                    "zh_CN"
                }
                locale.startsWith("ja") -> {
                    "ja_JP"
                }
                locale.startsWith("en") -> {
                    "en_US"
                }
                else -> {
                    locale
                }
            }
        }

    private fun isChineseLocale(tag: String?): Boolean {
        if (tag == null) {
            return false
        }
        val l = tag.lowercase()
        // Only these two tags count, so a plain "zh" or "zh-Hans" is not treated as Chinese.
        return "zh-cn".equals(l, true) || "zh-hans-cn".equals(l, true)
    }

    fun submitImage(
        imageUrl: String,
        vip: Boolean,
        tt: Int,
        gpId: String,
        callback: (Any?) -> Unit
    ) {
        startTokenGet("cydelin") { tokenGetter, token ->
            val wrapped = tokenGetter.wrapCallback(callback)
            val err = buildPost {
                addData {
                    params["appId"] = TraceConfig.instance.appName
                    params["uid"] = gpId
                    params["pf"] = TraceConfig.instance.maxRetries
                    params["img"] = imageUrl
                    params["st"] = 1
                    params["vipType"] = if (vip) 1 else 0
                    // This is read while the body is built, so it follows the default locale at
                    // the moment of each submit.
                    params["locale"] = locale
                    params["tt"] = tt
                    params["try"] = 1
                    version = 3
                }
                addTokenHeader {
                    this.token = token
                    tokenType = 4
                }
            }
            HttpClient.instance.enqueue2(err, SubmitCallback(wrapped, this))
        }
    }

    private class SubmitCallback constructor(
        private val callback: (Any?) -> Unit,
        private val request: BaseRequest
    ) : Callback {
        /**
         * The request turns the IOException into an error bean and sends it through the same
         * wrapped callback.
         */
        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            response.use {
                callback(BaseRequest.parseResponse(response, SubmitResponseType(), request.responseKind))
            }
        }

        private class SubmitResponseType : TypeReference<CommitTaskBean?>()
    }
}
