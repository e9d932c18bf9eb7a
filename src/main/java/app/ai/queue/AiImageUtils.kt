/*
 * Prepares images for AI processing and turns downloaded results into files under the task store.
 * fitToModelSize letterboxes a picture onto black at the aspect ratio of a model size, and
 * cropToRatio center-crops to a given ratio. A download started by downloadForRequest lands as a
 * taskId zip in the base directory; when it finishes, resolveOutputPath chooses where its content
 * goes by aiFuncType, and the callback gets that path or null. composeEffect loads OpenCV, grows
 * and softens a mask, and uses it to cut the original so the effect image shows through, saving a
 * timestamped JPEG.
 */
package app.ai.queue

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import androidx.core.util.Consumer
import app.util6.FileUtils
import app.storage.FileCopier
import com.welnolix.perfectme.util.BitmapUtils
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.processor.req.ProcessRequest
import com.welnolix.perfectme.ai.toon.ToonSizes
import com.welnolix.perfectme.ktutil.recycleBitmap
import com.welnolix.video.download.DownloadManager
import com.welnolix.video.download.DownloadState2
import java.io.File
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

object AiImageUtils {

    /**
     * 用 OpenCV 对 Bitmap 做高斯模糊。
     */
    private fun gaussianBlur(bitmap: Bitmap, sigma: Float): Bitmap {
        // OpenCV's native library must already be loaded (composeEffect calls initDebug first).
        // sigma is passed as the kernel width and height with 0.0 as sigmaX, so OpenCV derives the
        // blur strength from the kernel size, which must be odd; the call below uses 9.
        val src = Mat()
        Utils.bitmapToMat(bitmap, src)
        Imgproc.GaussianBlur(src, src, Size(sigma.toDouble(), sigma.toDouble()), 0.0)

        // The blurred pixels go into a new bitmap; the input is left as is and the caller recycles
        // it.
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(src, result)
        return result
    }

    /**
     * 将图片 src 按模型尺寸比例居中放置到黑色底上，保存到 target。
     * 返回 model size [w,h]
     */
    fun fitToModelSize(src: String, target: String): IntArray {
        // Throws if the image cannot be loaded, since the result is forced non-null.
        val bitmap = BitmapUtils.loadScaledBitmap(src)!!

        val sizeIndex = ToonSizes.findClosestSizeIndex(bitmap)
        // sizes is a flat array of width/height pairs, so pair i sits in slots 2i and 2i+1.
        val mw = ToonSizes.sizes[2 * sizeIndex].toInt()
        val mh = ToonSizes.sizes[2 * sizeIndex + 1].toInt()

        val rx = bitmap.width * 1f / bitmap.height
        val ry = mw * 1f / mh

        var tw: Int
        var th: Int
        // Only one side is padded. For example, 1000x500 (rx 2) against a 512x768 model (ry about
        // 0.667) keeps width 1000 and grows height to 1500; a picture narrower than the model
        // ratio keeps its height and grows its width.
        if (rx > ry) {
            tw = bitmap.width
            th = (tw / ry).toInt()
        } else {
            th = bitmap.height
            tw = (th * ry).toInt()
        }

        val result = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888)
        val bitmapRect = Rect(0, 0, bitmap.width, bitmap.height)
        val px = result.width / 2f
        val py = result.height / 2f
        val dWidth = bitmap.width / 2f
        val dHeight = bitmap.height / 2f
        // Centers the unscaled source in the padded canvas, so black bands of equal size fill the
        // rest; with 1000x500 in a 1000x1500 canvas the rectangle is (0,500,1000,1000).
        val resultRect = Rect((px - dWidth).toInt(), (py - dHeight).toInt(), (px + dWidth).toInt(), (py + dHeight).toInt())
        val canvas = Canvas(result)
        canvas.drawColor(Color.BLACK)
        canvas.drawBitmap(bitmap, bitmapRect, resultRect, null)

        BitmapUtils.saveBitmap(result, target)

        result.recycleBitmap()
        bitmap.recycleBitmap()

        // Returns the model size, not the canvas size: the saved image only shares the model's
        // aspect ratio and is not scaled to it.
        return intArrayOf(mw, mh)
    }

    private fun downloadModelZip(taskId: Long, aiFuncType: String, url: String, result: Consumer<String>) {
        // The download is named after the task id, so two downloads for the same task share one
        // file.
        val downloadFile = File(AiTaskStore.getBaseDir(), "$taskId.zip")
        DownloadManager.getInstance().download(url, downloadFile, object : DownloadManager.DownloadListener {
            override fun onProgress(token: String?, current: Long, total: Long, state: DownloadState2?) {
                // Progress ticks and null states are ignored, and a failure reports null.
                if (state == null || state == DownloadState2.ING) {
                    return
                }
                if (state == DownloadState2.FAIL) {
                    result.accept(null)
                    return
                }

                // Any other state counts as finished, and the file is moved into place according
                // to aiFuncType.
                val path = resolveOutputPath(taskId, downloadFile, aiFuncType)
                if (path == null) {
                    // The download is cancelled when its file could not be placed, and the
                    // callback receives null.
                    DownloadManager.getInstance().cancel(url)
                    result.accept(path)
                    return
                }
                result.accept(path)
            }

        })
    }

    fun downloadForRequest(request: ProcessRequest, downloadUrl: String, aiFuncType: String, onDownloaded: (String?) -> Unit) {
        // The project id serves as the task id, which names the download file and selects the
        // store folders.
        downloadModelZip(request.project.id,
            aiFuncType,
            downloadUrl,
            Consumer { onDownloaded(it) }
        )
    }

    private fun resolveOutputPath(taskId: Long, targetFile: File, aiFuncType: String): String? {
        // ai_profile results are zips that go through saveZipResult. ai_body and ai_toon go to the
        // result folder as a timestamped JPEG, and ai_selfie and every other type go to the online
        // result folder.
        return when (aiFuncType) {
            "ai_profile" -> saveZipResult(taskId, targetFile)

            "ai_body", "ai_toon" -> {
                val imgPath = AiTaskStore.getResPath(taskId)
                moveFileIfValid(targetFile, "$imgPath/${System.currentTimeMillis()}.jpg")
            }

            "ai_selfie" -> {
                val onlineImgPath = AiTaskStore.getOnlineResPath(taskId)
                moveFileIfValid(targetFile, "$onlineImgPath/${System.currentTimeMillis()}.jpg")
            }

            else -> {
                val onlineImgPath = AiTaskStore.getOnlineResPath(taskId)
                moveFileIfValid(targetFile, "$onlineImgPath/${System.currentTimeMillis()}.jpg")
            }
        }
    }

    // 使用 OpenCV 做 dilate（膨胀）
    private fun dilate(bitmap: Bitmap, d: Float): Bitmap {
        // The kernel side is at least 1; composeEffect passes 7, a 7x7 rectangle that spreads each
        // channel's maximum 3 pixels in every direction, alpha included.
        val sigma = maxOf(d, 1.0f)

        val mat = Mat()
        Utils.bitmapToMat(bitmap, mat)

        val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(sigma.toDouble(), sigma.toDouble()))

        // 对图像执行膨胀操作，结果覆盖原图
        Imgproc.dilate(mat, mat, kernel)

        val result = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(mat, result)
        // Frees the native memory of the Mat and the kernel once the pixels have been copied out.
        mat.release()
        kernel.release()
        return result
    }

    private fun moveFileIfValid(targetFile: File, imgPath: String): String? {
        // The source is deleted only after a successful copy; on failure it stays and null is
        // returned.
        if (FileCopier.instance.copyFile(targetFile.absolutePath, imgPath)) {
            FileUtils.deleteFile(targetFile)
            return imgPath
        }
        return null
    }

    /**
     * Takes ownership of all three bitmaps: each is recycled before returning, so callers must not
     * use them afterwards.
     */
    fun composeEffect(taskId: Long, oriImage: Bitmap, maskImage: Bitmap, effectImage: Bitmap): String {
        // Loads OpenCV before dilate and gaussianBlur create Mats.
        OpenCVLoader.initDebug()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        var maskImage = maskImage
        val resultImage = Bitmap.createBitmap(oriImage.getWidth(), oriImage.getHeight(), Bitmap.Config.ARGB_8888)

        val canvas = Canvas(resultImage)

        val maskSrcRect = Rect(0, 0, maskImage.getWidth(), maskImage.getHeight())
        val srcRect = Rect(0, 0, oriImage.getWidth(), oriImage.getHeight())

        // Scales the mask so its longer side becomes 640: 1280x960 becomes 640x480, and 320x240 is
        // doubled to 640x480.
        val padding = Math.max(maskImage.getWidth(), maskImage.getHeight())
        val scale = 640f / padding.toFloat()
        if (padding != 640) {
            val full = BitmapUtils.scaleBitmap(
                maskImage,
                (maskImage.getWidth() * scale).toInt(),
                (maskImage.getHeight() * scale).toInt()
            )!!
            maskImage.recycleBitmap()
            maskImage = full
        }

        // Dilating and then blurring widens the mask and gives the cut-out a soft edge.
        var fullMask = dilate(maskImage, 7f)
        maskImage.recycleBitmap()

        maskImage = fullMask
        fullMask = gaussianBlur(maskImage, 9f)
        maskImage.recycleBitmap()

        maskImage = fullMask
        // Kotlin turns r[a,b,c] = d into Rect.set(a,b,c,d), so this sets the destination to the
        // whole result; every layer below is stretched onto it, whatever its own size.
        maskSrcRect[0, 0, resultImage.getWidth()] = resultImage.getHeight()

        paint.setXfermode(null)
        srcRect[0, 0, oriImage.getWidth()] = oriImage.getHeight()
        canvas.drawBitmap(oriImage, srcRect, maskSrcRect, paint)

        // DST_OUT keeps the destination multiplied by (1 - mask alpha). Where the mask's alpha is
        // 255 the original is erased, where it is 0 the original stays, and the blurred edges fade
        // between the two.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_OUT))
        srcRect[0, 0, maskImage.getWidth()] = maskImage.getHeight()
        canvas.drawBitmap(maskImage, srcRect, maskSrcRect, paint)

        // DST_OVER paints the effect beneath what remains, so it fills the erased areas; at mask
        // alpha 128, about half of each shows.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_OVER))
        srcRect[0, 0, effectImage.getWidth()] = effectImage.getHeight()
        canvas.drawBitmap(effectImage, srcRect, maskSrcRect, paint)

        oriImage.recycleBitmap()
        maskImage.recycleBitmap()
        effectImage.recycleBitmap()

        val path = "${AiTaskStore.getResPath(taskId)}/${System.currentTimeMillis()}.jpg"
        BitmapUtils.saveBitmap(resultImage, path)
        resultImage.recycleBitmap()
        return path
    }

    fun composeEffectFromPaths(
        taskId: Long,
        oriImagePath: String,
        maskImagePath: String,
        effectImagePath: String
    ): String? {
        // Returns null if any of the three files cannot be decoded; otherwise composeEffect takes
        // all three.
        val ori = BitmapFactory.decodeFile(oriImagePath) ?: return null
        val mask = BitmapFactory.decodeFile(maskImagePath) ?: return null
        val effect = BitmapFactory.decodeFile(effectImagePath) ?: return null
        return composeEffect(taskId, ori, mask, effect)
    }

    fun cropToRatio(srcPath: String, targetPath: String, ratio: Float): String? {
        // ratio is width over height, and any exception, including a failed load, gives null
        // instead of a path.
        try {
            val bitmap = BitmapUtils.loadScaledBitmap(srcPath)
            val rx = bitmap.width * 1f / bitmap.height
            var tw: Int
            var th: Int
            // A target wider than the source keeps the width and cuts the height; otherwise the
            // height is kept. For example, 1000x500 with ratio 1 keeps height 500, so the crop is
            // 500x500.
            if (ratio > rx) {
                tw = bitmap.width
                th = (tw / ratio).toInt()
            } else {
                th = bitmap.height
                tw = (th * ratio).toInt()
            }

            val cropImage = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888)
            val cropRect = Rect(0, 0, cropImage.getWidth(), cropImage.getHeight())

            val px = bitmap.width / 2f
            val py = bitmap.height / 2f
            val dw = tw / 2f
            val dh = th / 2f
            // The crop window is centered in the source; for 1000x500 cut to 500x500 it is
            // (250,0,750,500).
            val rect = Rect(
                (px - dw).toInt(), (py - dh).toInt(),
                (px + dw).toInt(), (py + dh).toInt()
            )

            val c = Canvas(cropImage)
            c.drawBitmap(bitmap, rect, cropRect, null)

            BitmapUtils.saveBitmap(cropImage, targetPath)

            cropImage.recycleBitmap()
            bitmap.recycleBitmap()
            return targetPath
        } catch (e: Exception) {
            return null
        }
    }

    private fun saveZipResult(taskId: Long, targetFile: File): String? {
        val zipPath = "${AiTaskStore.getOnlineTempResPath(taskId)}/${System.currentTimeMillis()}.zip"
        val copied = FileCopier.instance.copyFile(targetFile.absolutePath, zipPath)
        // The download is deleted whether or not the copy worked, and a partial zip is removed as
        // well.
        FileUtils.deleteFile(targetFile)
        if (!copied) {
            FileUtils.deleteFile(zipPath)
            return null
        }

        val outputPath = AiTaskStore.getOnlineResPath(taskId)
        // The returned path is the online result folder, not the zip, which is deleted afterwards.
        val moved = FileUtils.moveFile(zipPath, outputPath)
        FileUtils.deleteFile(zipPath)
        if (moved) {
            return outputPath
        }
        return null
    }
}
