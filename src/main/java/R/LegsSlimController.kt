/*
 * Drives the manual leg-slimming box. A SlimLegsOperateView is created on first use over
 * controlLayout, and its drag events come back through operateListener into this class and
 * manualController. cancel maps the box corners through the controller's matrix, brush radius and
 * strength, and stores them with a radian in the last entry of legsRedactInfo.manualSlimInfos.
 * Intensity is read and written on that same last entry. resetPreview appends a fresh entry only
 * once the last one has a non-zero intensity, so each applied box keeps its own record.
 */
package R

import android.app.Activity
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welnolix.video.redact.info.MeldeVexRedactInfo
import com.welnolix.video.redact.info.LegsRedactInfo
import com.welnolix.video.view.operate.specific.Pos
import com.welnolix.video.view.operate.specific.SlimLegsOperateView
import com.welnolix.video.view.operate.specific.SurfaceOperateView

/**
 * 瘦腿控制器
 */
class LegsSlimController(
    private val activity: Activity,
    private val controlLayout: ViewGroup,
    private val manualController: RedactController
) : RedactDialog {

    /**
     * Null until the first show; after that it is reused, and dismiss only hides it.
     */
    private var legsView: SlimLegsOperateView? = null

    private val operateListener = object: SurfaceOperateView.SurfaceOperateListener {
        // Reused by every getTransformRect call, so callers get the same instance refilled each
        // time.
        private val rect = RectF()
        override fun onSurfaceChanged() {}
        override fun onOperateStart() {
            // Starting a drag may append a new entry first, so an already applied box is not moved
            // by the new gesture.
            resetPreview()
        }
        override fun onOperateStop() {}
        override fun onOperateChanged() {
            manualController.undo()
        }

        override fun onOperateFinish() {
            // Geometry is saved into the last entry before the controller hears the gesture ended.
            cancel()
            manualController.onOperateFinish()
        }

        override fun onResetAnimFinish() {
            this@LegsSlimController.cancel()
            manualController.onOperateFinish()
        }

        override fun getTransformRect(): RectF {
            manualController.setBounds(rect)
            return rect
        }
    }

    private fun ensureLegsView(): SlimLegsOperateView {
        val existing = legsView
        if (existing != null) {
            return existing
        }
        val operateView = SlimLegsOperateView(activity, Pos())
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Size is read from controlLayout once, at creation. If it has not been measured yet, both
        // values are 0 and this class never updates them.
        operateView.initSize(controlLayout.width, controlLayout.height)
        operateView.setCanTouchOutside(true)
        operateView.visibility = View.GONE
        controlLayout.addView(operateView, lp)
        operateView.setOperateListener(operateListener)
        legsView = operateView
        return operateView
    }

    private fun limitCenterThenStart(operateView: SlimLegsOperateView) {
        operateView.limitCenterMove()
        resetPreview()
    }

    override fun show() {
        val operateView = ensureLegsView()
        operateView.visibility = View.VISIBLE
        // Posted so centring and the first resetPreview run on a later turn of the UI thread,
        // after the visibility change.
        operateView.post { limitCenterThenStart(operateView) }
    }

    override fun dismiss() {
        legsView?.visibility = View.GONE
    }

    override fun updatePreview() {
        resetPreview()
        legsView?.limitCenterMove()
    }

    override fun resetPreview() {
        val redactInfo = manualController.getRedactInfo() ?: return
        val last = redactInfo.legsRedactInfo.getManualSlimInfoLast()
        // Zero intensity means the last box was never applied, so only its geometry is refreshed.
        // For example, intensities [0.5] gain an entry, but [0.5, 0] do not.
        if (last.intensity == 0f) {
            cancel()
            return
        }
        // The new default entry becomes the last one, so the cancel below writes the current box
        // into it rather than into the applied one.
        redactInfo.legsRedactInfo.manualSlimInfos.add(LegsRedactInfo.ManualSlimInfo())
        cancel()
        manualController.clearRedacts()
    }

    override fun cancel() {
        val redactInfo = manualController.getRedactInfo() ?: return
        val operateView = legsView ?: return
        val leftTop = operateView.getTranslateLeftTop(
            manualController.getMatrix(),
            manualController.getBrushRadius(),
            manualController.getStrength()
        )
        val rightBottom = operateView.getTranslateRightBottom(
            manualController.getMatrix(),
            manualController.getBrushRadius(),
            manualController.getStrength()
        )
        val pointF = operateView.getRadian()
        val last = redactInfo.legsRedactInfo.getManualSlimInfoLast()
        // Only the outer sides are clamped to 0..1. leftTop (-0.1, 0.2) and rightBottom (1.2, 0.9)
        // are stored as [0, 0.2, 1, 0.9].
        last.legsRect = floatArrayOf(
            leftTop.x.coerceAtLeast(0f), leftTop.y.coerceAtLeast(0f),
            rightBottom.x.coerceAtMost(1f), rightBottom.y.coerceAtMost(1f)
        )
        last.radian = pointF
    }

    override fun getRedactRatio(editInfo: MeldeVexRedactInfo): Float {
        // Reads from the newest entry, the one the box is currently editing.
        return editInfo.legsRedactInfo.getManualSlimInfoLast().intensity
    }

    override fun setRedactValue(editInfo: MeldeVexRedactInfo, intensity: Float) {
        editInfo.legsRedactInfo.getManualSlimInfoLast()
            .apply {
                this.intensity = intensity
            }
    }

    override fun setEnabled(enabled: Boolean) {
        legsView?.setShowGuidelines(enabled)
    }
}
