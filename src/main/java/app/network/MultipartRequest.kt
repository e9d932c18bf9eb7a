/*
 * Collects form fields and file parts in one multipart form builder and posts the built body when
 * the request is created, so every part must be added before createRequest runs.
 */
package app.network

import app.api.HeaderBuilder
import app.encode.StringUtils
import com.prilaren.CryptoKeys
import com.s.Se
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

class MultipartRequest(requestBuilder: Request.Builder) : HeaderBuilder(requestBuilder) {

    private val builder2 = MultipartBody.Builder().setType(MultipartBody.FORM)

    override fun createRequest(builder: Request.Builder): Request {
        builder.post(builder2.build())
        return builder.build()
    }

    fun addFormField(key: String, value: String) {
        builder2.addFormDataPart(key, value)
    }

    fun addFilePart(name: String, filename: String, body: RequestBody): MultipartBody.Builder {
        return builder2.addFormDataPart(name, filename, body)
    }

    fun String.encodeByType(type: Int): String {
        // Types 1 and 2 encrypt with the primary or secondary key, and types 3 and 4 call Se.b and
        // Se.c. Any other type returns the string unchanged, and a null result becomes empty.
        return when (type) {
            1 -> StringUtils.encrypt(this, CryptoKeys.primaryKey()) ?: ""
            2 -> StringUtils.encrypt(this, CryptoKeys.secondaryKey()) ?: ""
            3 -> Se.b(this) ?: ""
            4 -> Se.c(this) ?: ""
            else -> this
        }
    }

}
