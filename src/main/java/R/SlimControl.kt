/*
 * Links a rectangular SlimOperateView to the arms data of the current edit. The view is built
 * lazily with limitH taken from controller.mode and can be touched outside its shape. A start runs
 * resetPreview, and each change calls controller.undo(). Both a normal finish and the end of the
 * reset animation call cancel() and then controller.onOperateFinish(). cancel() stores the view's
 * translated corners and rotation in the last manual entry, reached through
 * getManualSlimInfoLast(true).
 */
package R

import android.app.Activity
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welnolix.video.redact.info.ArmsRedactInfo
import com.welnolix.video.redact.info.MeldeVexRedactInfo
import com.welnolix.video.view.operate.specific.Pos
import com.welnolix.video.view.operate.specific.SlimOperateView
import com.welnolix.video.view.operate.specific.SurfaceOperateView

class SlimControl(private val activity: Activity, private val container: ViewGroup, private val controller: RedactController) : RedactDialog {
    private var slimView: SlimOperateView? = null

    private val listener: SurfaceOperateView.SurfaceOperateListener = object : SurfaceOperateView.SurfaceOperateListener {
        // A RectF reused by every getTransformRect call and refilled by controller.setBounds.
        private val rect: RectF = RectF()

        override fun onResetAnimFinish() {
            // The end of the reset animation saves the position the same way as a finished
            // gesture.
            cancel()
            controller.onOperateFinish()
        }

        override fun onOperateChanged() {
            // Each change during a gesture calls controller.undo(). Nothing is saved until the
            // end.
            controller.undo()
        }

        override fun onOperateFinish() {
            cancel()
            controller.onOperateFinish()
        }

        override fun getTransformRect(): RectF {
            controller.setBounds(rect)
            return rect
        }

        override fun onOperateStart() {
            resetPreview()
        }

        override fun onOperateStop() {
        }

        override fun onSurfaceChanged() {
        }
    }

    override fun show() {
        val view = ensureView()
        view.visibility = View.VISIBLE
        // Posted so it runs after the view is shown. The center is limited before resetPreview
        // records it.
        view.post { applyLimit(view, this) }
    }

    private fun ensureView(): SlimOperateView {
        var view = slimView
        if (view == null) {
            view = SlimOperateView(activity, Pos())
            // Starts INVISIBLE rather than GONE. show() makes it visible.
            view.visibility = View.INVISIBLE
            view.setCanTouchOutside(true)
            // limitH is set before initSize receives the container's current size.
            view.limitH = controller.mode
            view.initSize(container.width, container.height)
            container.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            view.setOperateListener(listener)
            slimView = view
        }

        return view
    }

    override fun setEnabled(enabled: Boolean) {
        slimView?.setShowGuidelines(enabled)
    }

    override fun dismiss() {
        slimView?.visibility = View.GONE
    }

    override fun setRedactValue(editInfo: MeldeVexRedactInfo, value: Float) {
        // Passing true gives a non-null entry, since its intensity is set directly.
        val info = editInfo.armsRedactInfo.getManualSlimInfoLast(true)
        info.intensity = value
    }

    override fun getRedactRatio(editInfo: MeldeVexRedactInfo): Float {
        val info = editInfo.armsRedactInfo.getManualSlimInfoLast(false)
        // With false, a null entry is possible and reads as 0f.
        return info?.intensity ?: 0f
    }

    override fun updatePreview() {
        resetPreview()
        // The entry bookkeeping runs before the center-move animation starts.
        slimView?.startCenterMoveAnim()
    }

    // Starts a new manual entry once the last one has a non-zero intensity.
    override fun resetPreview() {
        // Unlike the other controls, this reads controller.redactInfo and does nothing if it is
        // null.
        val info = controller.redactInfo ?: return
        val slimInfo = info.armsRedactInfo.getManualSlimInfoLast(true)
        // A zero-intensity entry is reused with only its rectangle rewritten. Otherwise a new
        // ArmsRedactInfo.ManualInfo is appended before cancel() writes the position.
        if (slimInfo.intensity == 0f) {
            cancel()
            return
        }
        val infoManualInfo = ArmsRedactInfo.ManualInfo()
        info.armsRedactInfo.manualInfoList.add(infoManualInfo)
        cancel()
        controller.clearRedacts()
    }

    // Copies the view's current rectangle and rotation into the last manual entry.
    override fun cancel() {
        val redactInfo = controller.redactInfo
        val slimView = slimView
        if (redactInfo == null || slimView == null) {
            return
        }
        // Both corners are translated using controller.matrix, brushRadius and strength.
        val p1 = slimView.getTranslateLeftTop(controller.matrix, controller.brushRadius, controller.strength)
        val p2 = slimView.getTranslateRightBottom(controller.matrix, controller.brushRadius, controller.strength)
        val radian = slimView.radian
        val slimInfo = redactInfo.armsRedactInfo.getManualSlimInfoLast(true)
        // slimRect is set to left, top, right and bottom from the two translated corners.
        slimInfo.slimRect.set(p1.x, p1.y, p2.x, p2.y)
        slimInfo.radian = radian
    }

    companion object {
        private fun applyLimit(slimView: SlimOperateView, control: SlimControl) {
            slimView.limitCenterMove()
            control.resetPreview()
        }
    }
}
