/*
 * Runs face detection on a bitmap as a Runnable and reports to a listener. run calls onStart,
 * fills the shared faces list in detectFaces, passes each face to plugin detectors in
 * applyFaceEffects, then calls notifyResult; subclasses can override these open steps.
 * Cancellation is polled through FaceDetector2.isStale with the task id, and a cancelled task gets
 * onStart but neither onDetected nor onFailure. The input bitmap is recycled at the end only when
 * recycleBitmap is set.
 */
package face.detect

import android.graphics.Bitmap

import app.blur.FaceDetector2
import app.face.DetectorRegistry
import app.util6.Logger

import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.util.BitmapUtil

import landmarkdetect.FaceLandmarkDetector

open class FaceDetectTask(
    private val taskId: Int,
    private val detectBitmap: Bitmap,
    private val detectListener: FaceDetector2.FaceDetectListener,
    private val faceDetectParams: FaceDetector2.DetectOptions
) : Runnable {
    companion object {
        internal const val TAG = "DetectRun"
    }

    /**
     * Caps how many detected faces are processed. The default leaves the count uncapped, and zero
     * or less yields no faces and so onFailure.
     */
    var maxFaces = Integer.MAX_VALUE

    // 是否在检测完成后主动回收输入的bitmap
    var recycleBitmap = false

    // 检测到的人脸信息
    protected val faces = mutableListOf<FaceInfoBean>()

    override fun run() {
        detectListener.onStart()
        try {
            //执行检测
            detectFaces()
            applyFaceEffects()

            //未被cancel时回调结果，最后回收输入的bitmap
            notifyResult()
        } catch (e: Throwable) {
            // Any Throwable from detection, plugins or the listener lands here. A cancelled task
            // stays silent, any other gets onFailure, and the bitmap is still released.
            Logger.logError(TAG, "faceDetect 识别异常: ${e.message}")
            e.printStackTrace()
            // 被Cancel的不会回调，不是cancel的回调失败
            if (!isCancelled()) {
                detectListener.onFailure()
            }
            releaseBitmap()
        }
    }

    /**
     * Finds face rectangles first, then detects landmarks inside each one, up to maxFaces. Each
     * landmark array ends with four values that rectFromTail turns into the face rectangle.
     */
    private fun detectFacesWithRects() {
        val faceRects = FaceDetector2.detectFaceRects(detectBitmap)
        //识别到人脸时，逐个取出人脸矩形检测关键点
        if (faceRects.isNotEmpty()) {
            // Example: five rectangles with maxFaces 2 gives indices 0 and 1 only.
            val faceDetectCount = maxFaces.coerceAtMost(faceRects.size)
            for (index in 0 until faceDetectCount) {
                // Returning here keeps the faces already added; notifyResult then sees the cancel
                // and reports nothing.
                if (isCancelled()) return
                Logger.logError(TAG, "faceDetect 取出人脸数据  $index")
                val detectLandmarks = FaceLandmarkDetector.detectLandmarks(faceRects[index], detectBitmap)
                // A null landmark result skips that rectangle, so the indices passed to
                // buildFaceInfo can have gaps.
                detectLandmarks?.run {
                    //检测到关键点，按faceCount处理关键点数据（末尾4个数据不属于关键点）
                    val landmarks = when (faceDetectParams.faceCount) {
                        0 -> FaceDetector2.reorderLandmarks(
                            copyOf(size - 4)
                        )

                        1 -> FaceLandmarkDetector.convertLandmarks(this)

                        2 -> this.copyOf(this.size - 4)

                        else -> {
                            FaceLandmarkDetector.convertLandmarks(this)
                        }
                    }
                    //一个landmarks只对一个人脸检测出来的结果，所以构建成一个人脸检测对象。
                    val tailFaceRect = FaceDetector2.rectFromTail(this)
                    // detectW and detectH record the size of the bitmap the coordinates refer to.
                    val faceInfo = FaceDetector2.buildFaceInfo(landmarks, tailFaceRect, index).apply {
                        detectW = detectBitmap.width
                        detectH = detectBitmap.height
                    }
                    faces.add(faceInfo)
                }
            }
        }
    }

    private fun detectFacesFromFloats() {
        // One call returns a float array per face, so no rectangle pass is made; the same
        // four-value tail gives the rectangle and is cut off before buildFaceInfo.
        val faceListFloats = FaceLandmarkDetector.detectAllLandmarks(detectBitmap, false)
        val faceDetectCount = maxFaces.coerceAtMost(faceListFloats.size)
        for (index in 0 until faceDetectCount) {
            if (isCancelled()) return
            val floats = faceListFloats[index]
            Logger.logError(TAG, "faceDetect 取出人脸数据  $index")
            val faceRect = FaceDetector2.rectFromTail(floats)
            val faceInfo = FaceDetector2.buildFaceInfo(
                floats.copyOf(floats.size - 4), faceRect, index
            ).apply {
                detectW = detectBitmap.width
                detectH = detectBitmap.height
            }
            faces.add(faceInfo)
        }
    }


    /**
     * A task already stale here returns with no faces, and notifyResult then reports nothing.
     */
    protected open fun detectFaces() {
        if (isCancelled()) return
        Logger.logError(TAG, "faceDetect  ${faceDetectParams.faceCount}")
        if (faceDetectParams.faceCount == 3) {
            //faceCount == 3的情况是直接返回float数据
            detectFacesFromFloats()
        } else {
            //其它均是bitmap检测得的情况
            detectFacesWithRects()
        }
    }

    /**
     * Polled before each face and each plugin call, and it logs every time it returns true.
     */
    protected open fun isCancelled(): Boolean {
        if (FaceDetector2.isStale(taskId)) {
            Logger.logError(TAG, "此任务已被cancel")
            return true
        }
        return false
    }

    /**
     * Runs every plugin id against every face, with faces in the outer loop: two faces and three
     * ids give six detect calls unless the task is cancelled.
     */
    protected open fun applyFaceEffects() {
        //有指定的检测插件时，对每张人脸依次应用
        faceDetectParams.pluginIds?.run {
            // A new registry is made per call, and finally releases its detectors even on the
            // early return or an exception.
            val registry = DetectorRegistry()
            try {
                faces.forEach { info ->
                    forEach { id ->
                        if (isCancelled()) return
                        // Ids with no registered detector are skipped.
                        val detector = registry.getDetectorById(id)
                        if (detector != null && !isCancelled()) {
                            detector.detect(detectBitmap, info)
                        }
                    }
                }
            } finally {
                registry.releaseAll()
            }
        }
    }

    private fun releaseBitmap() {
        // Without recycleBitmap the bitmap is left to the caller.
        if (recycleBitmap) {
            BitmapUtil.recycle(detectBitmap)
        }
    }

    protected open fun notifyResult() {
        Logger.logError(TAG, "faceDetect 识别完成  ")
        if (!isCancelled()) {
            // An empty result, including when maxFaces is zero, is reported as onFailure and not
            // as an empty onDetected list.
            if (faces.isNotEmpty()) {
                detectListener.onDetected(faces)
            } else {
                detectListener.onFailure()
            }
        }
        releaseBitmap()
    }

}
