/*
 * Creates a directory and any missing parents, ignoring whether mkdirs succeeds.
 */
package app.storage

import java.io.File

object DirectoryCreator {
    fun ensureDir(dirPath: String) {
        val dir = File(dirPath)
        if (!dir.exists()) dir.mkdirs()
    }
}
