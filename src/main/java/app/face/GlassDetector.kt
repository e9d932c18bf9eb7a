/*
 * Sets faceInfoBean.glassScore from FaceManager.cropAnalyseGlass, given the bitmap, two eye
 * centers and the face rect, all divided by the detection size. Faces without 560-point landmarks
 * are left untouched.
 */
package app.face

import android.graphics.Bitmap
import app.blur.FaceDetector2
import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.util.BitmapUtil
import com.prilaren.jni.facelib.FaceManager

/**
 * 眼镜检测.
 *
 * 通过 FaceManager.cropAnalyseGlass() 分析眼部区域，输出眼镜分数.
 * 未取得关键点时跳过.
 */
class GlassDetector : BaseSpecialDetector() {

    override fun detect(input: Bitmap, faceInfoBean: FaceInfoBean) {
        if (!BitmapUtil.isValid(input)) return
        val landmark560 = FaceDetector2.get560Landmarks(faceInfoBean) ?: return

        // Each eye center is the midpoint of two landmark points: 154 and 165 for the first, 132
        // and 143 for the second. getX(154) reads array index 308.
        val leftEyeCenter = (landmark560.getX(154) + landmark560.getX(165)) / 2f
        val rightEyeCenter = (landmark560.getX(132) + landmark560.getX(143)) / 2f

        val w = faceInfoBean.detectW
        val h = faceInfoBean.detectH

        // The first array holds x, y of each center and the second holds the rect as left, top,
        // right, bottom, e.g. a center at x 240 with detectW 480 gives 0.5.
        faceInfoBean.glassScore = FaceManager.cropAnalyseGlass(
            input,
            floatArrayOf(
                leftEyeCenter / w,
                (landmark560.getY(154) + landmark560.getY(165)) / 2f / h,
                rightEyeCenter / w,
                (landmark560.getY(132) + landmark560.getY(143)) / 2f / h,
            ),
            floatArrayOf(
                faceInfoBean.rectF.left / w.toFloat(),
                faceInfoBean.rectF.top / h.toFloat(),
                faceInfoBean.rectF.right / w.toFloat(),
                faceInfoBean.rectF.bottom / h.toFloat(),
            )
        )
    }

    override fun release() {
        // FaceManager is called statically, so this release targets that library rather than any
        // field of this object.
        FaceManager.release()
    }

    private fun FloatArray.getX(i: Int): Float = this[i * 2]
    private fun FloatArray.getY(i: Int): Float = this[i * 2 + 1]
}
