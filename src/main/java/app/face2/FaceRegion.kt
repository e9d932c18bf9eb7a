/*
 * Caches one face's index, landmark array, face rectangle and size from update(), and forwards
 * them to a FaceMaskGenerator it owns whenever a bounds rect or mask texture is requested. Every
 * getter returns null until update() has stored all three non-null values, so update() must run
 * before any rect or texture is asked for. matchesIndex lets a caller find the cached region for a
 * given face, and release() frees the generator.
 */
package app.face2

import android.graphics.RectF
import android.util.Size
import app.gl4.Texture

class FaceRegion {

    /**
     * Stays -1 until the first update(), so matchesIndex returns false for every non-negative
     * index before then.
     */
    private var faceIndex: Int = -1
    private var landmarks: FloatArray? = null
    private var faceRect: RectF? = null
    private var size: Size? = null

    private val fboAdapter = FaceMaskGenerator()

    /**
     * Keeps references rather than copies, so later changes to the passed array or rect are
     * visible to the getters.
     */
    fun update(index: Int, landmarks: FloatArray, dstFaceRect: RectF, size: Size) {
        this.faceIndex = index
        this.landmarks = landmarks
        this.faceRect = dstFaceRect
        this.size = size
    }

    fun matchesIndex(index: Int): Boolean {
        return faceIndex == index
    }

    /**
     * Each getter passes the same cached state to exactly one generator method, and the pairings
     * are as written: for example, the mask rect comes from the left contour bounds and the warp
     * texture from the right eye mask.
     */
    fun getCropRect(): RectF? {
        val landmarks = landmarks ?: return null
        val faceRect = faceRect ?: return null
        val size = size ?: return null
        return fboAdapter.getLeftEyeBounds(faceIndex, landmarks, faceRect, size)
    }

    fun getCropTexture(): Texture? {
        val landmarks = landmarks ?: return null
        val faceRect = faceRect ?: return null
        val size = size ?: return null
        return fboAdapter.getLeftEyeMask(faceIndex, landmarks, faceRect, size)
    }

    fun getMaskRect(): RectF? {
        val landmarks = landmarks ?: return null
        val faceRect = faceRect ?: return null
        val size = size ?: return null
        return fboAdapter.getLeftContourBounds(faceIndex, landmarks, faceRect, size)
    }

    fun getMaskTexture(): Texture? {
        val landmarks = landmarks ?: return null
        val faceRect = faceRect ?: return null
        val size = size ?: return null
        return fboAdapter.getLeftContourMask(faceIndex, landmarks, faceRect, size)
    }

    fun getWarpRect(): RectF? {
        val landmarks = landmarks ?: return null
        val faceRect = faceRect ?: return null
        val size = size ?: return null
        return fboAdapter.getRightContourBounds(faceIndex, landmarks, faceRect, size)
    }

    fun getWarpTexture(): Texture? {
        val landmarks = landmarks ?: return null
        val faceRect = faceRect ?: return null
        val size = size ?: return null
        return fboAdapter.getRightEyeMask(faceIndex, landmarks, faceRect, size)
    }

    fun getBlurRect(): RectF? {
        val landmarks = landmarks ?: return null
        val faceRect = faceRect ?: return null
        val size = size ?: return null
        return fboAdapter.getRightEyeBounds(faceIndex, landmarks, faceRect, size)
    }

    fun getBlurTexture(): Texture? {
        val landmarks = landmarks ?: return null
        val faceRect = faceRect ?: return null
        val size = size ?: return null
        return fboAdapter.getRightContourMask(faceIndex, landmarks, faceRect, size)
    }

    /**
     * Frees only the owned generator and leaves the cached face data untouched.
     */
    fun release() {
        fboAdapter.release()
    }
}
