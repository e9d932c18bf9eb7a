/*
 * Checks a picture before hair editing and then hands it to the hair screen. checkFaces requires
 * exactly one face, estimates head pose, in-plane angle and face area, and writes rect and params
 * into HairCache before deciding, so the cache is filled even when the face is rejected. postDone
 * then runs the hair detector, optionally censors a bitmap copy, and on success puts that copy
 * into HairCache before it opens HairFuncActivity. runOnMain clears HairCache before the caller's
 * work runs.
 */
package com.welnolix.perfectme.helper.media

import android.graphics.Bitmap
import android.graphics.PointF
import androidx.lifecycle.lifecycleScope
import app.censor.ImageCensor
import app.censor.LogResult
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.ai.hair.HairFuncActivity
import com.welnolix.perfectme.ai.hair.HairCache
import com.welnolix.perfectme.ai.hair.detector.HairDetector
import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.dialog.LottieLoadingOverlay
import com.welnolix.perfectme.dialog.NoticeDialog
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.video.activity.BasicsActivity
import model.HairParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.pose.PoseProjector
import app.util6.GeometryUtils
import app.util6.ModelPaths
import app.util6.ToastUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlin.math.atan2

/**
 * 头发编辑导入策略
 * 1. 单人校验：仅支持单人人脸。
 * 2. 姿态校验：基于脸部角度、朝向与人脸占比判断画面是否可用。
 * 3. 特征提取：调用头发检测器并缓存检测结果。
 * 4. 内容审核：runCensor。
 * 5. 目标跳转：审核通过后进入 HairFuncActivity。
 */
class HairImportStrategy(
    private val activity: BasicsActivity
) : ImportStrategy {

    private var faceInfo: FaceInfoBean? = null

    override fun checkFaces(faceInfos: List<*>?): Boolean {
        if (faceInfos.isNullOrEmpty()) {
            ToastUtil.showRes(R.string.ai_hair_ns_only_single)
            return false
        }
        if (faceInfos.size > 1) {
            // 多人脸给出提示，并阻断导入流程
            ToastUtil.showRes(R.string.ai_hair_ns_multi_face)
            return false
        }
        val face = faceInfos.first() as FaceInfoBean
        // Stored before the pose checks, so a rejected face is still what detectHairParams would
        // use.
        faceInfo = face

        // Missing landmarks or rect reject the face without a toast.
        val faceLandmark = face.normalLandmark ?: return false
        val normalRectF = face.normalRectF ?: return false
        val imageInfo = face.maskInfoBean.imageInfo
        val imageWidth = imageInfo.width
        val imageHeight = imageInfo.height

        val projectResult = PoseProjector.estimatePose(
            faceLandmark,
            imageWidth,
            imageHeight
        )
        // Transforms the vector (0, 0, -1, 0) by the pose matrix; components 0 and 1 go into
        // HairParam, and component 0 also drives the turn check below.
        val poseResult = GeometryUtils.multiply4(
            projectResult.poseMatrix,
            floatArrayOf(0f, 0f, -1f, 0f)
        )
        val angle = faceAngle(faceLandmark, imageWidth, imageHeight)
        val faceRect = face.maskInfoBean.faceRect
        // Product of faceRect entries 2 and 3, for example 0.1 × 0.1 = 0.01 passes, while 0.5 ×
        // 0.5 = 0.25 exceeds 0.2 and fails.
        val proportion = faceRect[2] * faceRect[3]

        var isInvalid = false
        HairCache.rect = normalRectF
        HairCache.param = HairParam(angle, poseResult[0], poseResult[1], proportion)

        if (proportion < 0.003f || proportion > 0.2f) {
            // 脸部占比过小或过大
            ToastUtil.showRes(R.string.profile_lipstick_facepart_tip)
            isInvalid = true
        }

        // Both checks always run, so one face can trigger two toasts, for example an area of 0.25
        // together with an angle of 35°.
        if (abs(angle) > 30f || abs(poseResult[0]) > 0.6 || face.faceScore > 0.6f) {
            // 脸部倾斜、侧转过大或遮挡过多
            ToastUtil.showRes(R.string.ai_hair_ns_only_single)
            isInvalid = true
        }
        return !isInvalid
    }

    override fun postDone() {
        val originBitmap = EditHistory.getInstance().getCurrentBitmap()
        val targetBitmap = originBitmap.copy(Bitmap.Config.ARGB_8888, true)
        // Tied to the activity lifecycle; after destruction the scope is cancelled and isActive
        // below is false.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            detectHairParams()
            val success = if (ModelPaths.isActiveModelPath()) {
                true
            } else {
                // A non-SucResult makes runCensor return null, which counts as success; only a
                // SucResult with isSuccess false is rejected.
                runCensor(targetBitmap)?.isSuccess ?: true
            }
            if (success) {
                if (isActive) {
                    activity.finish()
                    // From here HairCache owns the copy; every other path recycles it.
                    HairCache.bitmap = targetBitmap
                    HairFuncActivity.startFrom(activity)
                } else {
                    BitmapUtil.recycle(targetBitmap)
                }
            } else {
                BitmapUtil.recycle(targetBitmap)
                showNotice()
            }
        }
    }

    override fun isSynchronous(): Boolean {
        ToastUtil.showRes(R.string.ai_hair_ns_only_single)
        return false
    }

    override fun getMode(): Int {
        return 5
    }

    override fun runOnMain(runnable: Runnable?) {
        // Removes rect, params and bitmaps from a previous import before the new run.
        HairCache.clear()
        runnable?.run()
    }

    override fun runAfterCheck(runnable: Runnable?) {
        HelperUtils.runNow(this, runnable)
    }

    //region 工具函数
    private fun faceAngle(landmark: FloatArray, w: Int, h: Int): Float {
        // Landmarks are stored as interleaved x,y pairs, so point i sits at 2i and 2i+1, scaled
        // here from normalized to pixel units.
        val p104 = PointF(landmark[104 * 2] * w, landmark[104 * 2 + 1] * h)
        val p105 = PointF(landmark[105 * 2] * w, landmark[105 * 2 + 1] * h)
        // atan2 of dy, dx converted to degrees in (-180, 180]; points (100,100) and (200,200) give
        // 45, which fails the 30° limit.
        return (atan2((p105.y - p104.y).toDouble(), (p105.x - p104.x).toDouble()) / Math.PI * 180.0f).toFloat()
    }

    private suspend fun detectHairParams() {
        val face = faceInfo ?: return
        // The detector works on the scaled bitmap from the edit history, not on the copy made in
        // postDone.
        val bitmap = EditHistory.getInstance().getScaledBitmap()
        val detector = HairDetector(bitmap, face)
        val hairParams = detector.detect()
        detector.release()
        // Merged with putAll, so entries from earlier runs stay unless runOnMain cleared the cache
        // first.
        HairCache.bitmapMap.putAll(hairParams)
    }

    private fun showNotice() {
        NoticeDialog(
            activity,
            activity.getString(R.string.sensitive_content_warning),
            activity.getString(R.string.hair_censor_fail)
        ).show()
    }

    private suspend fun runCensor(
        bitmap: Bitmap
    ): LogResult.SucResult? {
        val overlay = LottieLoadingOverlay(activity)
        overlay.showDelayed()

        val imagePath = withContext(Dispatchers.IO) {
            // Encoding to Base64 runs on the IO dispatcher; the encoded string, not a file path,
            // is passed to the censor.
            BitmapUtil.bitmapToBase64(bitmap)
        }
        // Suspends until the censor callback delivers its result, then resumes with it.
        val logResult = suspendCoroutine<LogResult> { cont ->
            val callback: (LogResult) -> Unit = { result ->
                cont.resume(result)
            }
            ImageCensor.censorImageData(imagePath, callback)
        }
        overlay.hide()
        return logResult as? LogResult.SucResult
    }
    //endregion
}
