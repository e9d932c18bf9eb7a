/*
 * Blends a source bitmap toward a destination bitmap with OpenCV seamless cloning, but solves the
 * blend only at 64x64. seamlessCloneBitmap turns both bitmaps into RGB Mats and may shrink them.
 * addBlendedDelta then gets the cloned-minus-source difference from computeSeamlessDiff, upsamples
 * it and adds it to the full-size source, so source detail stays while colour and brightness
 * shift. The result is sized to the destination, or null on any exception.
 */
package app.util6

import android.graphics.Bitmap
import android.util.Log
import com.welnolix.perfectme.util.BitmapUtil
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import org.opencv.photo.Photo

object SeamlessCloner {
    /**
     * Runs on first use of the object, so the native OpenCV library is loaded before any Mat is
     * created.
     */
    init {
        OpenCVLoader.initDebug()
    }

    // 将低分辨率下求得的融合偏移放大到原图尺寸后叠加到原图上
    private fun addBlendedDelta(src: Mat, dst: Mat, mask: Mat, output: Mat) {
        val delta = Mat()
        computeSeamlessDiff(src, dst, mask, delta)

        // Core.add needs equal size and type, so the 64x64 float delta is stretched back to the
        // source size.
        Imgproc.resize(delta, delta, Size(src.size().width, src.size().height))

        val srcFloat = Mat()
        src.convertTo(srcFloat, CvType.CV_32F)
        val resultFloat = Mat()
        Core.add(srcFloat, delta, resultFloat)
        // Converting to 8-bit saturates: a pixel of 250 plus a delta of 20 becomes 255, and
        // negative sums clamp to 0.
        resultFloat.convertTo(output, CvType.CV_8U)
        delta.release()
        srcFloat.release()
        resultFloat.release()
    }

    // 在 64x64 尺寸下做无缝融合，输出融合结果与原图之差
    private fun computeSeamlessDiff(src: Mat, dst: Mat, mask: Mat, delta: Mat) {
        val size = Size(64.0, 64.0)
        // The centre of the 64x64 canvas places the whole 64x64 source exactly over the
        // destination.
        val center =
            Point(
                (size.width * 0.5) , (size.height * 0.5)
            )
        val resizedSrc = Mat()
        Imgproc.resize(src, resizedSrc, size)
        val resizedDst = Mat()
        Imgproc.resize(dst, resizedDst, size)
        val resizedMask = Mat()
        Imgproc.resize(mask, resizedMask, size)

        val srcGradient = Mat()
        Photo.seamlessClone(resizedSrc, resizedDst, resizedMask, center, srcGradient, Photo.NORMAL_CLONE)

        val srcGradientFloat = Mat()
        srcGradient.convertTo(srcGradientFloat, CvType.CV_32F)
        val srcFloat = Mat()
        resizedSrc.convertTo(srcFloat, CvType.CV_32F)
        // Float math keeps negative differences, which an 8-bit subtraction would clip to zero.
        Core.subtract(srcGradientFloat, srcFloat, delta)
        resizedSrc.release()
        resizedDst.release()
        resizedMask.release()
        srcGradient.release()
        srcGradientFloat.release()
        srcFloat.release()
    }

    private fun seamlessCloneBitmap(srcBmp: Bitmap, dstBmp: Bitmap, maxWidth: Float): Bitmap? {
        var maxWidth = maxWidth
        if (maxWidth <= 0) {
            maxWidth = 1500f
        }
        try {
            val srcMat = Mat()
            Utils.bitmapToMat(srcBmp, srcMat)
            val dstMat = Mat()
            Utils.bitmapToMat(dstBmp, dstMat)

            // scale keeps the source proportional to the destination, and a maxWidth of zero or
            // below has already fallen back to 1500. Example: dst 3000 wide and src 1000 wide give
            // scale 3, so with maxWidth 1500 the Mats become square, src 500x500 and dst
            // 1500x1500.
            val scale = dstMat.cols().toFloat() / srcMat.cols().toFloat()
            if (dstMat.cols() > maxWidth) {
                Imgproc.resize(srcMat, srcMat, Size((maxWidth / scale).toDouble(), (maxWidth / scale).toDouble()))
                Imgproc.resize(dstMat, dstMat, Size(maxWidth.toDouble(), maxWidth.toDouble()))
            }

            // Drops alpha so seamlessClone and the 3-channel float math work on RGB.
            Imgproc.cvtColor(srcMat, srcMat, Imgproc.COLOR_RGBA2RGB, 3)
            Imgproc.cvtColor(dstMat, dstMat, Imgproc.COLOR_RGBA2RGB, 3)

            val start = System.currentTimeMillis()

            // A single-channel mask of all 255 marks the whole source as the region to clone.
            val mask = Mat.ones(srcMat.rows(), srcMat.cols(), srcMat.depth())
            mask.setTo(Scalar(255.0))

            val output = Mat()
            addBlendedDelta(srcMat, dstMat, mask, output)
            Log.d("PatchUtil", "seamlessCloneBySrc: ${System.currentTimeMillis() - start}")

            // output has the source size and must match dstMat so matToBitmap can fill a bitmap of
            // dstMat's dimensions.
            Imgproc.resize(output, output, dstMat.size())
            var resultBitmap = Bitmap.createBitmap(dstMat.width(), dstMat.height(), Bitmap.Config.ARGB_8888)
            Utils.matToBitmap(output, resultBitmap)

            if (BitmapUtil.isBitmapValid(resultBitmap)) {
                // When the Mats were shrunk, the result is scaled back to the caller's original
                // destination size.
                if (resultBitmap.width != dstBmp.width) {
                    resultBitmap = Bitmap.createScaledBitmap(resultBitmap, dstBmp.width, dstBmp.height, true)
                }
            }

            // Both input bitmaps go to BitmapUtil.recycle on success, so callers should not reuse
            // them.
            BitmapUtil.recycle(srcBmp)
            BitmapUtil.recycle(dstBmp)
            srcMat.release()
            dstMat.release()
            output.release()
            mask.release()

            return resultBitmap
        } catch (e: Exception) {
            // Any failure logs the source size and returns null, and the inputs are not passed to
            // recycle on this path.
            Log.e("getSeamlessClone", "${srcBmp.width},${srcBmp.height}")
            return null
        }
    }

    @JvmStatic
    fun seamlessClone(src: Bitmap, dst: Bitmap): Bitmap? =
        seamlessCloneScaled(src, dst)

    @JvmStatic
    fun seamlessCloneScaled(
        src: Bitmap,
        dst: Bitmap,
        maxWidth: Float = 1500f
    ): Bitmap? = seamlessCloneBitmap(src, dst, maxWidth)
}
