/*
 * Holds a ShapeData in storable form. fromResponse copies its flags and count into plain fields
 * and its two payloads into byte arrays. toResponse rebuilds a ShapeData by converting those
 * arrays back to floats and restoring the fields.
 */
package app.responsecache

import app.util2.FloatBufferUtils
import facedata.ShapeData

class CachedResponse {
    var timestamp: Long = 0
    /**
     * JvmName gives Java callers the getters isStale and isCompressed.
     */
    @get:JvmName("isStale")
    var stale = false
    @get:JvmName("isCompressed")
    var compressed = false
    var code = 0
    var body: ByteArray? = null
    var headers: ByteArray? = null

    fun toResponse(): ShapeData? {
        // Any exception during the rebuild yields null instead of propagating.
        return try {
            ShapeData(FloatBufferUtils.toFloats(body), FloatBufferUtils.toFloats(headers)).run {
                // Fields map back crosswise: compressed to enabled, stale to visible and code to
                // count.
                enabled = compressed
                visible = stale
                count = code
                this
            }
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        fun fromResponse(timestamp: Long, body: ShapeData): CachedResponse =
            CachedResponse().also { result ->
                result.timestamp = timestamp
                result.compressed = body.enabled
                result.stale = body.visible
                result.code = body.count
                result.body = body.toBytes()
                result.headers = body.toExtraBytes()
            }
    }
}
