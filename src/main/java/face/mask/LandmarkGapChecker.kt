/*
 * Provides two gate checks, and FaceMaskScorer.evaluate scores a frame only when both pass. Each
 * check maps four landmarks into dstFaceRect, measures two distances and compares six times one
 * gap against the 104–105 span. The default unit rect leaves normalized coordinates unchanged.
 */
package face.mask

import android.graphics.PointF
import android.graphics.RectF

import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 将归一化的关键点映射到目标矩形中
 */
private fun landmarkPoint(landmarks: FloatArray, i: Int, rect: RectF): PointF {
    // Point i is read from the interleaved slots 2i and 2i + 1.
    val i1 = i * 2
    return PointF(rect.left + landmarks[i1] * rect.width(), rect.top + landmarks[i1 + 1] * rect.height())
}

/**
 * 72-73 点距的 6 倍与 104-105 点距之比大于 0.1 时返回 true
 */
fun checkGapRatioA(landmarks: FloatArray, dstFaceRect: RectF = RectF(0f, 0f, 1f, 1f)): Boolean {
    run {
        val p1: PointF = landmarkPoint(landmarks, 72, dstFaceRect)
        val p2: PointF = landmarkPoint(landmarks, 73, dstFaceRect)
        val cropWidth = sqrt((p1.x - p2.x).toDouble().pow(2.0).toFloat() + (p1.y - p2.y).toDouble().pow(2.0).toFloat())

        val p3: PointF = landmarkPoint(landmarks, 104, dstFaceRect)
        val p4: PointF = landmarkPoint(landmarks, 105, dstFaceRect)
        val pointSpan = sqrt((p4.x - p3.x).toDouble().pow(2.0).toFloat() + (p4.y - p3.y).toDouble().pow(2.0).toFloat())

        // Example: a gap of 0.01 and a span of 0.5 give 0.06 / 0.5 = 0.12, which passes, so the
        // gap must exceed one sixtieth of the span. A zero span yields Infinity for a nonzero gap
        // and NaN for a zero gap, and NaN fails.
        val ratio = cropWidth * 6 / pointSpan
        if (ratio > 0.1) {
            return true
        }
    }
    return false
}

/**
 * 75-76 点距的 6 倍与 104-105 点距之比大于 0.1 时返回 true
 */
fun checkGapRatioB(landmarks: FloatArray, dstFaceRect: RectF = RectF(0f, 0f, 1f, 1f)): Boolean {
    run {
        val p1: PointF = landmarkPoint(landmarks, 75, dstFaceRect)
        val p2: PointF = landmarkPoint(landmarks, 76, dstFaceRect)
        val cropWidth = sqrt((p1.x - p2.x).toDouble().pow(2.0).toFloat() + (p1.y - p2.y).toDouble().pow(2.0).toFloat())

        val p3: PointF = landmarkPoint(landmarks, 104, dstFaceRect)
        val p4: PointF = landmarkPoint(landmarks, 105, dstFaceRect)
        val pointSpan = sqrt((p4.x - p3.x).toDouble().pow(2.0).toFloat() + (p4.y - p3.y).toDouble().pow(2.0).toFloat())

        // Applies the same one-sixtieth threshold as checkGapRatioA, here to the 75–76 gap.
        val ratio = cropWidth * 6 / pointSpan
        if (ratio > 0.10) {
            return true
        }
    }
    return false
}
