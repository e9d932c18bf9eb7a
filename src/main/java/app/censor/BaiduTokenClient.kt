/*
 * Fetches an OAuth access token with the client-credentials grant and maps the JSON reply to a
 * TokenResult. fetchToken assembles the credential fields, and requestToken sends them as a
 * multipart form POST to the token endpoint. TokenCallback then parses the reply. A granted token
 * comes back with an absolute expiry in epoch milliseconds, which the caller can store without
 * converting it.
 */
package app.censor

import app.config.TraceConfig
import app.storage.HttpClient
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class BaiduTokenClient {

    private fun requestToken(url: String, params: Map<String, String>, callback: ((TokenResult) -> Unit)?) {
        val bodyBuilder = MultipartBody.Builder().also { builder ->
            builder.setType(MultipartBody.FORM)
            for ((key, value) in params) {
                builder.addFormDataPart(key, value)
            }
        }

        val request = Request.Builder().url("${TraceConfig.censorUrl}/oauth/2.0/token").also {
            it.addHeader("Content-Type", "application/json")
            it.addHeader("Accept", "application/json")
            it.post(bodyBuilder.build())
        }.build()

        HttpClient.enqueue2(request, TokenCallback(callback))
    }

    fun fetchToken(callback: ((TokenResult) -> Unit)?) {
        val params = mutableMapOf<String, String>().also {
            it["grant_type"] = "client_credentials"
            it["client_id"] = "YOUR_CLIENT_ID"
            it["client_secret"] = "YOUR_CLIENT_SECRET"
        }

        requestToken("${TraceConfig.censorUrl}/oauth/2.0/token", params, callback)
    }

    private class TokenCallback(private val callback: ((TokenResult) -> Unit)?) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback?.invoke(TokenResult.EmptyResult)
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            val body = response.body
            val source = body?.string()
            // Stays EmptyResult when the reply has neither access_token nor error, or when parsing
            // throws JSONException; the finally block passes on whichever value was reached.
            var newTokenCacheType: TokenResult = TokenResult.EmptyResult

            if (source != null) {
                try {
                    val jsonObject = JSONObject(source)
                    if (jsonObject.has("access_token")) {
                        val accessToken = jsonObject.getString("access_token")
                        // Stored expiry is one hour before the reported lifetime
                        val expiresIn = jsonObject.getLong("expires_in") - 3600
                        // Worked example: expires_in 2592000 gives 2588400 seconds, which becomes
                        // 2588400000 ms added to the current time, so the cached token expires one
                        // hour before the server's limit.
                        newTokenCacheType = TokenResult.SucResult(
                            accessToken, 1000 * expiresIn + System.currentTimeMillis()
                        )
                    } else if (jsonObject.has("error")) {
                        // Any reply with an error key maps to this same fixed error pair, whatever
                        // the server wrote in it.
                        newTokenCacheType = TokenResult.ErrorResult(
                            "unsupported_grant_type",
                            "The authorization grant type is not supported"
                        )
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    callback?.invoke(newTokenCacheType)
                }
            }
        }
    }
}
