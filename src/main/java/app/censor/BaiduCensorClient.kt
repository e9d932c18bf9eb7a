/*
 * Sends an image to the censor endpoint as the form field "image", with the access token in the
 * query string, and turns the JSON reply into a LogResult. The image is either an already-encoded
 * string or a file that is read and Base64-encoded from disk. Both public entry points move to a
 * worker thread before any file reading or request building, then lead into postForm, which
 * enqueues the request with CensorCallback. CensorCallback answers with IdleResult when the call
 * fails, the body is missing or the JSON cannot be read.
 */
package app.censor

import codec.Base642
import app.config.TraceConfig
import app.storage.HttpClient
import app.util3.IoUtils
import com.welnolix.perfectme.ktutil.postToWorkerThread
import java.io.FileInputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class BaiduCensorClient {

    fun censorImageData(token: String, code: String, callback: (LogResult) -> Unit) {
        val url = "${TraceConfig.censorUrl}/rest/2.0/solution/v1/img_censor/v2/user_defined?access_token=$token"
        postToWorkerThread {
            postImage(code, url, callback)
        }
    }

    fun censorImageFile(token: String, path: String, callback: (LogResult) -> Unit) {
        val url = "${TraceConfig.censorUrl}/rest/2.0/solution/v1/img_censor/v2/user_defined?access_token=$token"
        postToWorkerThread {
            postImageFile(path, url, callback)
        }
    }

    private fun postImage(imageData: String, url: String, callback: (LogResult) -> Unit) {
        postForm(url, mapOf("image" to imageData), callback)
    }

    private fun postImageFile(imagePath: String, url: String, callback: (LogResult) -> Unit) {
        // The whole file is read into memory and encoded on the worker thread, so memory use grows
        // with the image size before the upload starts.
        val readBytes2string = Base642.encodeToString(IoUtils.readBytes(FileInputStream(imagePath), true), false)
        postForm(url, mapOf("image" to readBytes2string), callback)
    }

    fun postForm(url: String, params: Map<String, String>, callback: ((LogResult) -> Unit)?) {
        val formBody = FormBody.Builder().also {
            // Each map entry becomes one URL-encoded form field.
            params.forEach { (name, value) -> it.add(name, value) }
        }.build()

        val request = Request.Builder().url(url).post(formBody).build()

        HttpClient.enqueue2(request, CensorCallback(callback))
    }

    private class CensorCallback(private val callback: ((LogResult) -> Unit)?) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            callback?.invoke(LogResult.IdleResult)
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            val body = response.body
            val result = body?.string()
            // Starts as IdleResult so that a missing log_id or malformed JSON, both of which throw
            // JSONException, still reaches the callback as IdleResult through the finally block.
            var baiduCensorLogResult: LogResult = LogResult.IdleResult
            if (result != null) {
                try {
                    val jsonObject = JSONObject(result)
                    val logId = jsonObject.getLong("log_id")
                    // A reply with conclusionType is a finished check; without it the reply must
                    // carry error_code and error_msg, so {log_id: 5, error_code: 110, error_msg:
                    // m} becomes ErrorResult(5, 110, m).
                    if (jsonObject.has("conclusionType")) {
                        val conclusionType = jsonObject.getInt("conclusionType")
                        baiduCensorLogResult = LogResult.SucResult(logId, conclusionType)
                    } else {
                        val errorCode = jsonObject.getInt("error_code")
                        val errorMsg = jsonObject.getString("error_msg")
                        baiduCensorLogResult = LogResult.ErrorResult(logId, errorCode, errorMsg)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    callback?.invoke(baiduCensorLogResult)
                }
                // Returning here stops the callback from firing a second time below.
                return
            }
            callback?.invoke(baiduCensorLogResult)
        }
    }

}
