/*
 * Links a circular editing view to the breast data of the current edit. It has the same life cycle
 * as the belly control: the view is created lazily on show(), and a start triggers resetPreview.
 * Updates call controller.undo(), and a finish stores the position through cancel() before calling
 * controller.onOperateFinish(). Intensity is read and written on manualBreastInfoLast of the edit
 * info that is passed in.
 */
package R

import android.app.Activity
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welnolix.video.redact.info.MeldeVexRedactInfo
import com.welnolix.video.redact.info.BreastRedactInfo
import com.welnolix.video.view.operate.specific.BoobOperateView

class BreastControl(private val activity: Activity, private val container: ViewGroup, private val controller: RedactController) : RedactDialog {

    private var boobView: BoobOperateView? = null
    private val listener: BoobOperateView.OnOperateListener =
        object : BoobOperateView.OnOperateListener {
            // This rectangle is reused and refilled by controller.setBounds on every call, so the
            // same instance is always returned.
            private val rect: RectF = RectF()

            override fun onOperateInit() {}

            override fun onOperateUpdate() {
                // Intermediate moves only call controller.undo(). The position is saved at the end
                // of the gesture.
                controller.undo()
            }

            override fun onOperateFinish() {
                // The entry is updated before the controller's finish callback, so the controller
                // reads the final position.
                cancel()
                controller.onOperateFinish()
            }

            override fun onOperateStart() {
                resetPreview()
            }

            override fun getTransformRect(): RectF {
                controller.setBounds(rect)
                return rect
            }
        }

    override fun show() {
        val boobView = ensureView()
        boobView.visibility = View.VISIBLE
        // Runs after the view becomes visible. The limits are refreshed first, so resetPreview
        // records the limited position.
        boobView.post { applyLimit(boobView, this) }
    }

    private fun ensureView(): BoobOperateView {
        var boobView = this.boobView
        if (boobView == null) {
            boobView = BoobOperateView(activity)
            boobView.visibility = View.GONE
            container.addView(boobView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // The size is taken from the container as it is now. An unlaid-out container gives 0
            // by 0.
            boobView.setSize(container.width, container.height)
            boobView.setOperateListener(listener)
            boobView.setShowGuidelines(true)
            this.boobView = boobView
        }

        return boobView
    }

    override fun setEnabled(enabled: Boolean) {
        boobView?.setShowGuidelines(enabled)
    }

    override fun dismiss() {
        boobView?.visibility = View.GONE
    }

    override fun setRedactValue(editInfo: MeldeVexRedactInfo, value: Float) {
        val lastInfo = editInfo.breastRedactInfo.manualBreastInfoLast
        lastInfo.intensity = value
    }

    override fun getRedactRatio(editInfo: MeldeVexRedactInfo): Float {
        val manualBreastInfoLast = editInfo.breastRedactInfo.manualBreastInfoLast
        return manualBreastInfoLast.intensity
    }

    override fun updatePreview() {
        resetPreview()
        // The entry bookkeeping runs before the view's limits are refreshed.
        boobView?.refreshLimitPos()
    }

    // Starts a new manual entry once the last one has a non-zero intensity.
    override fun resetPreview() {
        val editInfo = controller.lastRedactInfo
        val lastInfo = editInfo.breastRedactInfo.manualBreastInfoLast
        // A zero-intensity entry is reused with only a new position. A non-zero one is left as it
        // is, and a blank entry is appended for the next edit.
        if (lastInfo.intensity == 0f) {
            cancel()
            return
        }

        val manualBreastInfo = BreastRedactInfo.ManualBreastInfo()
        editInfo.breastRedactInfo.manualBreastInfos.add(manualBreastInfo)
        // cancel() writes the current circle into the entry manualBreastInfoLast now returns.
        cancel()
        controller.clearRedacts()
    }

    // Maps the view's circle into normalized image coordinates on the last manual entry.
    override fun cancel() {
        val editInfo = controller.redactInfo ?: return
        val boobView = boobView ?: return
        val pos = boobView.currentPos
        val matrix = controller.matrix
        val center = floatArrayOf(pos.centerX, pos.centerY)
        // The view-space center is mapped in place through controller.matrix.
        matrix.mapPoints(center)
        val manualBreastInfo = editInfo.breastRedactInfo.manualBreastInfoLast
        // Example: with a mapped x of 250, brushRadius 50 and progress 500, centerX is 0.4. The y
        // value subtracts strength and divides by mode.
        manualBreastInfo.centerX = (center[0] - controller.brushRadius) / controller.progress
        manualBreastInfo.centerY = (center[1] - controller.strength) / controller.mode
        // Example: radius 60, zoom 3 and progress 500 give 60 / 3 / 500 = 0.04.
        manualBreastInfo.radius = pos.radius / controller.zoom / controller.progress
    }

    companion object {
        private fun applyLimit(view: BoobOperateView, control: BreastControl) {
            view.refreshLimitPos()
            control.resetPreview()
        }
    }
}
