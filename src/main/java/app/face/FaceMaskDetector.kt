/*
 * Builds a MaskInfoBean for one face by clamping a normalized face box, running a shared
 * VssSegmenter on the image bytes, and attaching the segment result, an expanded landmark array
 * and the box. Three entry points feed detectMask: detect converts a Bitmap, detectAndStore
 * normalizes the bean's pixel rect and landmarks by the detection size and stores the result, and
 * detectFromLandmarks derives the box from landmark bounds. The segmenter and the MaskGeometry
 * helper live in the companion, so every instance shares them, and segmentation is serialized on
 * one lock.
 */
package app.face

import android.graphics.Bitmap
import android.graphics.RectF
import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.bean.MaskInfoBean
import com.welnolix.perfectme.ktutil.normalizeBy
import com.welnolix.perfectme.util.BitmapUtil
import app.blur.FaceMeshUtils
import vss.VssSegmenter
import kotlin.math.max
import kotlin.math.min

/**
 * 人脸 Mask 检测.
 *
 * 根据图像数据与人脸框/关键点生成 MaskInfoBean，结果写入 FaceInfoBean.
 */
class FaceMaskDetector : BaseSpecialDetector() {

    /**
     * Returns an empty bean, never null, when the bytes are null, a dimension is not positive, or
     * the clamped box is 0.001 or less wide or high. If segmentation throws, the bean comes back
     * with none of its fields set.
     */
    private fun detectMask(
        nv21Bytes: ByteArray?,
        width: Int,
        height: Int,
        faceRect: RectF,
        landmarks: FloatArray,
    ): MaskInfoBean {
        val maskInfo = MaskInfoBean()
        if (nv21Bytes == null || width <= 0 || height <= 0) {
            return maskInfo
        }

        val clamped = MaskGeometry.clampRect(geometry, faceRect)
        if (!MaskGeometry.isValidRect(geometry, clamped)) {
            return maskInfo
        }

        val landmarks560 = expandLandmarks(landmarks)

        return try {
            // One segmenter serves every detector instance, so calls are serialized on the
            // companion lock.
            val imageInfo = synchronized(lock) {
                MaskGeometry.detectorOf(geometry).segment(nv21Bytes, width, height, clamped)
            }
            maskInfo.imageInfo = imageInfo
            maskInfo.points = landmarks560
            maskInfo.faceRect = MaskGeometry.toRectArray(geometry, clamped)
            maskInfo
        } catch (t: Throwable) {
            t.printStackTrace()
            maskInfo
        }
    }

    /**
     * Arrays of exactly 556 floats are copied as is. Arrays of at least 212 have their first 212
     * floats (106 x,y pairs) staged in landmarkBuffer and remapped by FaceMeshUtils into a new
     * 556-float array. Shorter arrays are copied unchanged.
     */
    private fun expandLandmarks(landmarks: FloatArray): FloatArray {
        return when {
            landmarks.size == 556 -> landmarks.clone()

            landmarks.size >= 212 -> {
                val normalized = FloatArray(556)
                System.arraycopy(landmarks, 0, landmarkBuffer, 0, landmarkBuffer.size)
                FaceMeshUtils.remapLandmarks(landmarkBuffer, normalized)
                normalized
            }

            else -> landmarks.clone()
        }
    }

    /**
     * Image bytes come from BitmapUtil.bitmapToRgbaBytes, and the bitmap's own size is passed as
     * width and height.
     */
    override fun detect(input: Bitmap, faceInfoBean: FaceInfoBean) {
        if (!BitmapUtil.isValid(input)) return
        val nv21 = BitmapUtil.bitmapToRgbaBytes(input)
        detectAndStore(nv21, input.width, input.height, faceInfoBean)
    }

    fun detectFromLandmarks(
        nv21Bytes: ByteArray?,
        width: Int,
        height: Int,
        landmarks: FloatArray,
    ): MaskInfoBean {
        // The box is the bounds of the expanded landmarks, but detectMask receives the unexpanded
        // array and expands it again for the bean.
        val faceRect = MaskGeometry.landmarkBounds(geometry, expandLandmarks(landmarks))
        return detectMask(nv21Bytes, width, height, faceRect, landmarks)
    }

    fun detectAndStore(
        nv21Bytes: ByteArray?,
        width: Int,
        height: Int,
        faceInfoBean: FaceInfoBean,
    ) {
        if (nv21Bytes == null) return

        // A non-positive detection size falls back to the image size, e.g. detectW 0 with width
        // 720 uses 720. With detectW 480, a rect left of 120 becomes 0.25.
        val detectW = if (faceInfoBean.detectW > 0) faceInfoBean.detectW else width
        val detectH = if (faceInfoBean.detectH > 0) faceInfoBean.detectH else height

        // 归一化关键点
        val normLandmarks = faceInfoBean.landmark.normalizeBy(detectW, detectH)

        // 构造归一化 faceRect
        val faceRect = RectF(
            faceInfoBean.rectF.left / detectW.toFloat(),
            faceInfoBean.rectF.top / detectH.toFloat(),
            faceInfoBean.rectF.right / detectW.toFloat(),
            faceInfoBean.rectF.bottom / detectH.toFloat(),
        )

        val maskInfo = detectMask(nv21Bytes, width, height, faceRect, normLandmarks)
        // The bean's previous maskInfoBean is replaced even when detection returned an empty
        // result.
        faceInfoBean.maskInfoBean = maskInfo
    }

    /**
     * Empty: the segmenter is held by the companion and is not freed here.
     */
    override fun release() {
    }

    // region geometry

    private class MaskGeometry {

        private fun landmarkBounds(landmarks: FloatArray): RectF {
            if (landmarks.size < 2) return RectF()
            // Only the first min(106, size/2) points count, e.g. a 556-float array gives 106
            // points. The sentinels below lie far outside the normalized range, so the first point
            // replaces them.
            val pointCount = min(
                106,
                landmarks.size / 2,
            )

            var minX = 100000f
            var minY = 100000f
            var maxX = -100000f
            var maxY = -100000f

            for (index in 0 until pointCount) {
                val x = landmarks[index * 2]
                val y = landmarks[index * 2 + 1]
                minX = min(minX, x)
                maxX = max(maxX, x)
                minY = min(minY, y)
                maxY = max(maxY, y)
            }
            return RectF(minX, minY, maxX, maxY)
        }

        private fun clampToUnit(rect: RectF): RectF {
            val left = rect.left.coerceIn(0f, 1f)
            val top = rect.top.coerceIn(0f, 1f)
            val right = rect.right.coerceIn(0f, 1f)
            val bottom = rect.bottom.coerceIn(0f, 1f)
            // Each edge is clamped to 0..1 and swapped edges are reordered, e.g. (-0.1, 1.3, 0.5,
            // 0.2) becomes (0, 0.2, 0.5, 1).
            return RectF(min(left, right), min(top, bottom), max(left, right), max(top, bottom))
        }

        private fun lazyDetector(): VssSegmenter {
            return detector.value
        }

        private fun isValidSize(rect: RectF): Boolean {
            return rect.width() > 0.001f && rect.height() > 0.001f
        }

        private fun toArray(rect: RectF): FloatArray {
            // Output order is left, top, width, height, not the four edges.
            return floatArrayOf(rect.left, rect.top, rect.width(), rect.height())
        }

        companion object {
            fun clampRect(owner: MaskGeometry, rect: RectF): RectF = owner.clampToUnit(rect)
            fun isValidRect(owner: MaskGeometry, rect: RectF): Boolean = owner.isValidSize(rect)
            fun toRectArray(owner: MaskGeometry, rect: RectF): FloatArray = owner.toArray(rect)
            fun detectorOf(owner: MaskGeometry): VssSegmenter = owner.lazyDetector()
            fun landmarkBounds(owner: MaskGeometry, landmarks: FloatArray): RectF =
                owner.landmarkBounds(landmarks)
        }
    }

    // endregion

    companion object {
        private val geometry = MaskGeometry()
        private val lock = Any()

        /**
         * Created on the first segmentation. SYNCHRONIZED mode makes concurrent first calls share
         * one instance.
         */
        private val detector: Lazy<VssSegmenter> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            createDetector()
        }

        private fun createDetector(): VssSegmenter {
            return VssSegmenter()
        }
    }

    /**
     * Per-instance scratch space for the 212 floats passed to remapLandmarks. It is overwritten on
     * each expansion.
     */
    private val landmarkBuffer = FloatArray(212)
}
