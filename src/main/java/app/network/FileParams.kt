package app.network

import java.io.File

/**
 * The file one multipart request uploads.
 */
class FileParams {
    /**
     * Null until set; nothing here checks that the file exists.
     */
    var file: File? = null
}
