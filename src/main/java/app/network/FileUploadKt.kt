/*
 * Adds an upload to a multipart request, with a FileParams block choosing the file. If a file is
 * set, the request gets a "file" part named after it with an octet-stream body, plus a "subDir"
 * field taken from TraceConfig.appName. If no file is set, nothing is added.
 */
package app.network

import app.config.TraceConfig
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody

fun MultipartRequest.addFile(initData: (FileParams) -> Unit) {
    val fileParams = FileParams().also(initData)
    val file = fileParams.file
    if (file != null) {
        val fName = file.name
        val body = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        addFilePart("file", fName, body)
        addFormField("subDir", TraceConfig.appName)
    }
}

fun MultipartRequest.addFileObject(file: File) {
    addFile {
        applyFile(file, it)
    }
}

fun MultipartRequest.addFilePath(file: String) {
    addFileObject(File(file))
}

private fun applyFile(
    file: File,
    fileParams: FileParams
) {
    fileParams.file = file
}
