/*
 * Bitmap helpers built on OpenCV, plus a plain rect scaler. dilate and blur copy the bitmap into a
 * Mat, process it in place, and return a new ARGB_8888 bitmap of the same size. blur returns src
 * itself when the radius is below 1 or the Mat is empty.
 */
package app.facemask

import android.graphics.Bitmap
import android.graphics.RectF

import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

object MorphUtils {

    fun dilate(src: Bitmap, radius: Float): Bitmap {
        // A radius below 1 is raised to 1, and the value is used as the full side of the kernel.
        val kernelRadius = radius.coerceAtLeast(1.0f)

        val tmp = Mat()
        Utils.bitmapToMat(src, tmp, false)

        val structure = Imgproc.getStructuringElement(
            Imgproc.MORPH_RECT,
            Size(kernelRadius.toDouble(), kernelRadius.toDouble())
        )
        Imgproc.dilate(tmp, tmp, structure)

        val result = Bitmap.createBitmap(tmp.cols(), tmp.rows(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(tmp, result)

        tmp.release()
        structure.release()
        return result
    }

    fun blur(src: Bitmap, radius: Int): Bitmap {
        if (radius < 1) {
            return src
        }

        val tmp = Mat()
        Utils.bitmapToMat(src, tmp, false)
        if (tmp.empty()) {
            return src
        }

        // The Gaussian kernel size must be odd.
        val odd = if (radius % 2 == 1) radius else radius - 1
        Imgproc.GaussianBlur(tmp, tmp, Size(odd.toDouble(), odd.toDouble()), 0.0)

        val result = Bitmap.createBitmap(tmp.cols(), tmp.rows(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(tmp, result)
        tmp.release()
        return result
    }

    /**
     * Maps unit-range edges to pixels; for example, left 0.5 with width 640 gives 320.
     */
    fun scaleRect(rect: RectF, width: Int, height: Int): RectF {
        val w = width.toFloat()
        val h = height.toFloat()
        return RectF(
            rect.left * w,
            rect.top * h,
            rect.right * w,
            rect.bottom * h
        )
    }
}
