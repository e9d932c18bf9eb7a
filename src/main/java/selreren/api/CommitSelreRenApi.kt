/*
 * Submits an image URL as a new enhancement task to /pmpicenhance/asubmit. commitTask fetches a
 * token and builds a POST carrying the image, the user id, the VIP flag and a locale code taken
 * from the device default locale, then enqueues it. CommitCallback delivers either the toErrorBean
 * result or a parsed CommitTaskBean to the caller.
 */
package selreren.api

import app.api.BaseRequest
import app.config.TraceConfig
import app.network.data
import app.network.getToken
import app.network.token
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.CommitTaskBean
import java.io.IOException
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CommitSelreRenApi : SelreRenApi("/pmpicenhance/asubmit") {

    /**
     * 获取当前系统语言
     */
    private val locale: String
        get() {
            val locale = Locale.getDefault().toLanguageTag()
            // Tags such as zh-Hans-CN map to zh_CN, ja-JP to ja_JP and en-GB to en_US. Any other
            // tag, such as zh-TW or fr-FR, is sent unchanged, hyphen included.
            return when {
                isChinese(locale) -> "zh_CN"
                locale.startsWith("ja") -> "ja_JP"
                locale.startsWith("en") -> "en_US"
                else -> locale
            }
        }

    private fun isChinese(locale: String?): Boolean {
        if (locale != null) {
            val language = locale.lowercase()
            // Only these two exact tags count, so zh-Hans-TW or plain zh return false.
            return "zh-hans-cn".equals(language, true) || "zh-cn".equals(language, true)
        }
        return false
    }

    fun commitTask(
        imageUrl: String,
        vip: Boolean,
        gpId: String,
        callback: Function1<Any?, Unit>
    ) {
        getToken("selreren") { tokenValue ->
            val safeCallback = wrapCallback(callback)
            val request = post {
                data {
                    params["srcImg"] = imageUrl
                    params["pf"] = TraceConfig.maxRetries
                    params["uid"] = gpId
                    params["srt"] = 1
                    // vip maps to 1 or 0.
                    params["vipType"] = if (vip) 1 else 0
                    // Read fresh on each call, so a locale change applies to the next submit.
                    params["locale"] = locale
                    params["try"] = 0
                    version = 3
                }
                token {
                    setToken(tokenValue)
                    setTokenType(4)
                }
            }
            HttpClient.enqueue2(request, CommitCallback(safeCallback, this@CommitSelreRenApi))
        }
    }

    private class CommitCallback(
        private val callback: Function1<Any?, Unit>,
        private val request: BaseRequest
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response after the callback, even if parsing throws.
            response.use {
                callback(
                    BaseRequest.parseResponse(
                        response,
                        CommitResponseType(),
                        request.responseKind
                    )
                )
            }
        }

        private class CommitResponseType : TypeReference<CommitTaskBean>()
    }

}
