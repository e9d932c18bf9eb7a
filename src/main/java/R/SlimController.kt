/*
 * Drives the manual body-slim box on slimRedactInfo. A SlimOperateView is created on first use
 * over controlLayout and reports drags through operateListener. cancel maps the box corners
 * through the controller's matrix, brush radius and strength into the slimRect and radian of the
 * last ManualSlimInfo. resetPreview starts a new entry once the last one has a non-zero intensity.
 * show and updatePreview also run the view's centring animation.
 */
package R

import android.app.Activity
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welnolix.video.redact.info.MeldeVexRedactInfo
import com.welnolix.video.redact.info.SlimRedactInfo
import com.welnolix.video.view.operate.specific.Pos
import com.welnolix.video.view.operate.specific.SlimOperateView
import com.welnolix.video.view.operate.specific.SurfaceOperateView

/**
 * 手动瘦身框控制器
 */
class SlimController(
    private val activity: Activity,
    private val controlLayout: ViewGroup,
    private val manualController: RedactController
) : RedactDialog {

    private var slimView: SlimOperateView? = null

    private val operateListener = object: SurfaceOperateView.SurfaceOperateListener {
        // One RectF refilled by setBounds on every getTransformRect call and returned as the same
        // instance.
        private val rect = RectF()
        override fun onSurfaceChanged() {}
        override fun onOperateStart() {
            // A new drag may first append an entry, so the applied box keeps its geometry.
            resetPreview()
        }
        override fun onOperateStop() {}
        override fun onOperateChanged() {
            manualController.undo()
        }

        override fun onOperateFinish() {
            cancel()
            manualController.onOperateFinish()
        }

        override fun onResetAnimFinish() {
            cancel()
            manualController.onOperateFinish()
        }

        override fun getTransformRect(): RectF {
            manualController.setBounds(rect)
            return rect
        }
    }

    private fun ensureOperateView(): SlimOperateView {
        val existing = slimView
        if (existing != null) {
            return existing
        }
        val slim = SlimOperateView(activity, Pos())
        val matchParent = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // INVISIBLE rather than GONE, so the view still takes part in layout before show.
        slim.visibility = View.INVISIBLE
        slim.setCanTouchOutside(true)
        slim.setLimitH(manualController.getMode())
        // Sized once, before addView. If controlLayout has not been measured yet, both values are
        // 0.
        slim.initSize(controlLayout.width, controlLayout.height)
        controlLayout.addView(slim, matchParent)
        slim.setOperateListener(operateListener)
        slimView = slim
        return slim
    }

    private fun animateCenterThenStart(slim: SlimOperateView) {
        slim.startCenterMoveAnim()
        resetPreview()
    }

    override fun show() {
        val slim = ensureOperateView()
        slim.visibility = View.VISIBLE
        // Posted so the centring animation and first resetPreview run on a later turn of the UI
        // thread.
        slim.post { animateCenterThenStart(slim) }
    }

    override fun dismiss() {
        slimView?.visibility = View.GONE
    }

    override fun updatePreview() {
        resetPreview()
        slimView?.startCenterMoveAnim()
    }

    override fun resetPreview() {
        val redactInfo = manualController.getRedactInfo() ?: return
        val last = redactInfo.slimRedactInfo.getManualSlimInfoLast()
        // Zero intensity means the last box was never applied, so it is reused. For example,
        // intensities [0.3] gain an entry, but [0.3, 0] do not.
        if (last.intensity == 0f) {
            cancel()
            return
        }
        // The appended default entry becomes the last, so the following cancel stores the current
        // box there.
        redactInfo.slimRedactInfo.manualSlimInfos.add(SlimRedactInfo.ManualSlimInfo())
        cancel()
        manualController.clearRedacts()
    }

    override fun cancel() {
        slimView?.apply {
            val redactInfo = manualController.getRedactInfo()
            if (redactInfo?.slimRedactInfo == null) {
                // Because apply is inline, this return leaves cancel itself. With no view or no
                // slimRedactInfo, nothing is written.
                return
            }
            val leftTop = getTranslateLeftTop(
                manualController.getMatrix(),
                manualController.getBrushRadius(),
                manualController.getStrength()
            )
            val rightBottom = getTranslateRightBottom(
                manualController.getMatrix(),
                manualController.getBrushRadius(),
                manualController.getStrength()
            )
            val pointF = getRadian()
            val last = redactInfo.slimRedactInfo.getManualSlimInfoLast()
            // Corners are stored unclamped into the entry's existing RectF, so a leftTop of (-0.1,
            // 0.2) keeps its -0.1.
            last.slimRect.set(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y)
            last.radian = pointF
        }
    }

    override fun getRedactRatio(editInfo: MeldeVexRedactInfo): Float {
        // Intensity comes from the newest entry, the one the box edits.
        return editInfo.slimRedactInfo.getManualSlimInfoLast().intensity
    }

    override fun setRedactValue(editInfo: MeldeVexRedactInfo, intensity: Float) {
        editInfo.slimRedactInfo.getManualSlimInfoLast()
            .apply {
                this.intensity = intensity
            }
    }

    override fun setEnabled(enabled: Boolean) {
        slimView?.setShowGuidelines(enabled)
    }
}
