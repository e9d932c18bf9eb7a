/*
 * Stores face and body detection results in a database keyed by timestamp, and builds per-feature
 * image paths under a cache directory. loadCache must run first: it sets the media path and the
 * session timestamp that the validity check and every path builder read. Cache validity is kept in
 * preferences, and a mismatch clears the database and returns empty maps. Database work runs
 * through DatabaseRunner, while file deletion is posted to the main thread.
 */
package discover

import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.video.room.database.DiscoverDatabase
import database.DatabaseRunner
import facedata.FaceFrame
import facedata.ShapeData
import functiontypes.PairCallback
import app.responsecache.CachedResponse
import app.responsecache.FaceCacheEntry
import app.storage2.DirectoryManager
import app.util6.FileUtils
import app.util6.PreferenceStore
import java.io.File

object DiscoverCache {
    private val OLD_CACHE_PATH = DirectoryManager.getChildFile("detect_cache").absolutePath
    private val CACHE_PATH = DirectoryManager.getChildFile("discover_cache").absolutePath
    /**
     * Reset on each loadCache, so paths built after a reload land in a new subdirectory; before
     * any load it holds the object's creation time.
     */
    private var timestamp = System.currentTimeMillis()
    private val jpgSuffix = ".jpg"
    private val pngSuffix = ".png"

    private val versionKey = "discover_cache_version"
    private val mediaPathKey = "discover_cache_media_path"
    private var mediaPath: String? = null

    // The stored cache is reused only for version 1 and the same media path; otherwise the database is cleared.
    private fun isCacheValid(): Boolean {
        val version = PreferenceStore.getPrefs().getInt(versionKey, 0)
        var valid = false
        // The check uses contains rather than equality, so a stored "/x/clip" accepts a current
        // mediaPath of "clip".
        val imagePath = PreferenceStore.getPrefs().getString(mediaPathKey, "")!!
        // mediaPath!! throws unless loadCache has set the path first.
        if (version == 1 && imagePath.contains(mediaPath!!)) {
            valid = true
        } else {
            // The clear is queued on DatabaseRunner, so this method returns before the tables are
            // emptied.
            clearDatabase()
        }
        // Both preferences are overwritten in every case, so the next call compares against this
        // path.
        PreferenceStore.edit2().putInt(versionKey, 1).apply()
        PreferenceStore.edit2().putString(mediaPathKey, mediaPath).apply()
        return valid
    }

    @JvmStatic
    fun loadCache(path: String, callback: PairCallback<Map<Long, FaceFrame>, Map<Long, ShapeData>, Unit>) {
        timestamp = System.currentTimeMillis()
        this.mediaPath = path
        if (!isCacheValid()) {
            // The empty maps go to the callback at once on the calling thread, whereas a valid
            // cache delivers its result through postToWorkerThread.
            callback.invoke(mutableMapOf(), mutableMapOf())
            return
        }

        DatabaseRunner.execute { database ->
            loadEntries(callback, database)
        }
    }

    private fun loadEntries(callback: PairCallback<Map<Long, FaceFrame>, Map<Long, ShapeData>, Unit>, database: DiscoverDatabase) {
            val faceEntries = database.faceDao().getAll()
            val bodyEntries = database.bodyDao().getAll()

            val shapeData = hashMapOf<Long, ShapeData>()
            val faceFrames = hashMapOf<Long, FaceFrame>()

            // Entries whose conversion gives null are skipped, and a repeated timestamp keeps the
            // entry read last.
            faceEntries.forEach { entry ->
                entry.toFaces()?.let { frame ->
                    faceFrames[entry.timestamp] = frame
                }
            }

            bodyEntries.forEach { entry ->
                entry.toResponse()?.let { data ->
                    shapeData[entry.timestamp] = data
                }
            }

            postToWorkerThread {
                callback.invoke(faceFrames, shapeData)
            }
    }

    @JvmStatic
    fun saveBody(timestamp: Long, body: ShapeData) {
        // The entity is built on the calling thread; only the save is queued.
        val entity = CachedResponse.fromResponse(timestamp, body)
        DatabaseRunner.execute { database ->
            database.bodyDao().save(entity)
        }
    }

    @JvmStatic
    fun saveFace(timestamp: Long, face: FaceFrame) {
        val entity = FaceCacheEntry.fromFaces(timestamp, face)
        DatabaseRunner.execute { database ->
            database.faceDao().save(entity)
        }
    }

    @JvmStatic
    fun clearCaches() {
        // Only the two directories are removed; the database tables are left as they are.
        deleteOldCache()
        deleteCache()
    }

    private fun clearDatabase() {
        DatabaseRunner.execute { database ->
            database.clearAllTables()
        }
    }

    private fun deleteOldCache() {
        deleteFile(OLD_CACHE_PATH)
    }

    private fun deleteCache() {
        deleteFile(CACHE_PATH)
    }

    private fun deleteFile(path: String) {
        val file = File(path)
        // Existence is checked on the calling thread, but the deletion itself runs on the main
        // thread.
        if (!file.exists()) return
        postToMainThread {
            FileUtils.delete(file)
        }
    }

    private fun buildCachePath(feature: String, type: String, suffix: String): String {
        // For timestamp 123 and mediaPath "clip", acnePath(3) gives
        // CACHE_PATH/123/clip/acne/3.jpg; mediaPath is inserted verbatim, so any separators in it
        // add directory levels.
        return "$CACHE_PATH${File.separator}$timestamp${File.separator}$mediaPath${File.separator}$feature${File.separator}$type$suffix"
    }

    @JvmStatic
    fun acnePath(index: Int): String = buildCachePath("acne", "$index", jpgSuffix)
    @JvmStatic
    fun acneMaskPath(faceId: Long, index: Int): String = buildCachePath("acne", "${faceId}_$index", pngSuffix)

    @JvmStatic
    fun skinFixedPath(faceId: Long): String {
        return buildCachePath("skin_fixed", "$faceId", jpgSuffix)
    }

    @JvmStatic
    fun molePath(faceId: Long): String {
        return buildCachePath("mole", "$faceId", pngSuffix)
    }

    @JvmStatic
    fun nasPath(index: Int): String {
        return buildCachePath("nas", "$index", jpgSuffix)
    }

    @JvmStatic
    fun segmentPath(index: Long): String {
        return buildCachePath("segment", "$index", jpgSuffix)
    }

    @JvmStatic
    fun skinImagePath(): String {
        return buildCachePath("skin", "img", jpgSuffix)
    }

    @JvmStatic
    fun skinPath(index: Long): String {
        return buildCachePath("skin", "$index", jpgSuffix)
    }

    @JvmStatic
    fun vssPath(index: Int): String {
        return buildCachePath("vss", "$index", jpgSuffix)
    }

    @JvmStatic
    fun vssFramePath(index: Long, frame: Int): String {
        // Frames share the vss folder with vssPath, e.g. index 4 and frame 10 give "4_10.jpg".
        return buildCachePath("vss", "${index}_$frame", jpgSuffix)
    }

}
