/*
 * Holds the app files directory; init must run before root or aiCacheDir is read, and aiCacheDir
 * creates its folder on each read.
 */
package app.storage

import android.content.Context
import java.io.File

object CacheDirectory {
    lateinit var root: File
        private set
    val aiCacheDir: File get() = File(root, "ai_cache_dir").also { DirectoryCreator.ensureDir(it.absolutePath) }

    fun init(context: Context) {
        root = context.filesDir
    }
}
