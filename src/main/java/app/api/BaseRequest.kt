package app.api

import app.network.MultipartRequest
import app.request.GetRequest
import app.util7.JsonUtils
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.prilaren.serviceapi.bean.response.ServerBean
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response

/**
 * One call of the cloud API: its address, how its reply is read, and the builders of the GET or
 * multipart POST sent there.
 */
abstract class BaseRequest {

    abstract val url: String

    /** Passed to parseResponse with every reply of this request. */
    open val responseKind: Int
        get() = 0

    /** A GET of url with the given query parameters (none when null). */
    fun buildGet(params: Map<String, String>?): Request {
        // toHttpUrl throws IllegalArgumentException when url is not a valid http or https address.
        val httpUrl = url.toHttpUrl().newBuilder()
        // addQueryParameter encodes each key and value.
        params?.forEach { (k, v) -> httpUrl.addQueryParameter(k, v) }
        return GetRequest(Request.Builder().url(httpUrl.build())).build()
    }

    fun toOkHttpRequest(params: Map<String, String>?): Request = buildGet(params)

    /** A multipart POST to url; init adds the form fields, files and headers. */
    fun buildPost(init: MultipartRequest.() -> Unit): Request {
        val post = MultipartRequest(Request.Builder().url(url))
        post.init()
        return post.build()
    }

    fun post(init: MultipartRequest.() -> Unit): Request = buildPost(init)

    /** A transport failure as a reply with code -101 and the exception's text. */
    fun toErrorBean(e: IOException): ServerBean = ServerBean.generateErrorBean(ERROR_NETWORK, e.toString())

    companion object {
        const val ERROR_NETWORK = -101
        const val ERROR_PARSE = -103

        /**
         * Reads a reply {"resultCode", "msg", "data"}, data as type. A reply that is not HTTP 2xx
         * or not such JSON gives an error bean. kind is the request's responseKind; every kind is
         * read in this form.
         */
        @JvmStatic
        fun <T> parseResponse(response: Response, type: TypeReference<T>, kind: Int): ServerBean {
            // A failed HTTP status skips the body; its code and message become the error bean.
            if (!response.isSuccessful) {
                return ServerBean.generateErrorBean(response.code, response.message)
            }
            return try {
                val mapper = JsonUtils.getMapper()
                // Unknown fields are ignored, so extra server fields do not break parsing.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                val root: JsonNode = mapper.readTree(response.body?.string() ?: "")
                val node = root.get("data")
                // A missing or JSON null data gives a null payload, not an error.
                val data: T? = if (node == null || node.isNull) null
                    else mapper.readValue(mapper.treeAsTokens(node), mapper.typeFactory.constructType(type))
                // A reply without resultCode reads as -103 (ERROR_PARSE); a missing msg reads as
                // empty text.
                ServerBean(root.path("resultCode").asInt(ERROR_PARSE), root.path("msg").asText(""), data)
            } catch (e: Exception) {
                // Any parse or mapping failure becomes -103 with the exception text.
                ServerBean.generateErrorBean(ERROR_PARSE, e.toString())
            }
        }
    }
}
