/*
 * Stores a FaceFrame with a timestamp as serialized bytes. fromFaces converts the frame to a
 * bundle, then to a serializable form and then to bytes, and toFaces reverses that path.
 */
package app.responsecache

import app.util2.SerializationUtil
import app.util6.Assertions
import facedata.FaceFrame
import java.io.Serializable

class FaceCacheEntry {
    var timestamp: Long = 0
    var data: ByteArray? = null

    fun toFaces(): FaceFrame? {
        return try {
            val bundle = SerializableMap(SerializationUtil.readObjectFromBytes(data) as Serializable)
            FaceFrame.fromBundle(bundle)
        } catch (t: Throwable) {
            // Any failure is reported and becomes null, so callers must handle a missing frame.
            Assertions.reportThrowable(t)
            null
        }
    }

    companion object {
        fun fromFaces(timestamp: Long, faceArr: FaceFrame): FaceCacheEntry = FaceCacheEntry()
            .apply {
                this.timestamp = timestamp
                // If serialization throws, the error is reported and the entry is still returned
                // with its timestamp set and data left null.
                try {
                    data = SerializationUtil.toBytes(faceArr.toBundle().toSerializable())
                } catch (t: Throwable) {
                    Assertions.reportThrowable(t)
                }
            }
    }
}
