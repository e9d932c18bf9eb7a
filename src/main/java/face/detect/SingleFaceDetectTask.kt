/*
 * Limits plugin detectors to images where exactly one face was found. Detection and result
 * reporting are inherited unchanged, so an image with several faces still reports all of them.
 */
package face.detect

import android.graphics.Bitmap

import app.blur.FaceDetector2

/**
 * 单人的人脸检测，只有检测到单张人脸时才会应用人脸效果。
 */
class SingleFaceDetectTask(
    taskId: Int, detectBitmap: Bitmap,
    detectListener: FaceDetector2.FaceDetectListener,
    faceDetectParams: FaceDetector2.DetectOptions
) : FaceDetectTask(taskId, detectBitmap, detectListener, faceDetectParams) {

    override fun applyFaceEffects() {
        // With zero or several faces this returns before any registry is created, so no plugin
        // detector runs.
        if (faces.size != 1) {
            //只有单张人脸才进行下一步检测，否则不应用
            return
        }
        super.applyFaceEffects()
    }
}
