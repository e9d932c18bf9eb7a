package app.api

import app.network.addData
import app.network.addFilePath
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.UploadImgBean

/**
 * Uploads one file to the upload domain uploadUrl, as fileType into the host folder hostSubDir;
 * the reply (the file's address) is read as UploadImgBean.
 */
class UploadImageRequest(
    private val uploadUrl: String,
    private val fileType: String,
    private val hostSubDir: String
) : BaseRequest() {

    /**
     * Not under baseUrl(): the upload goes straight to uploadUrl.
     */
    override val url: String
        get() = uploadUrl

    fun upload(path: String, callback: (Any?) -> Unit) {
        val request = buildPost {
            addFilePath(path)
            addData {
                params["fileType"] = fileType
                params["hostSubDir"] = hostSubDir
            }
        }
        // ReplyCallback only ever passes a ServerBean; this callback receives it uncast, as Any?.
        HttpClient.enqueue2(request, ReplyCallback(this, object : TypeReference<UploadImgBean>() {}, callback))
    }
}
