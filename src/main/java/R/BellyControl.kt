/*
 * Links a circular editing view to the belly data of the current edit. The view is built once, on
 * the first show(), and reused after that. Its gesture callbacks drive the controller in order. A
 * gesture start runs resetPreview, which can append a fresh manual entry. Each update calls
 * controller.undo(). The finish writes the circle's position through cancel() and then calls
 * controller.onOperateFinish(). The slider value goes to the intensity of manualBellyInfoLast.
 */
package R

import android.app.Activity
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welnolix.video.redact.info.MeldeVexRedactInfo
import com.welnolix.video.redact.info.BellyRedactInfo
import com.welnolix.video.view.operate.specific.BoobOperateView

class BellyControl(private val activity: Activity, private val container: ViewGroup, private val controller: RedactController) : RedactDialog {

    private var boobView: BoobOperateView? = null
    private val listener: BoobOperateView.OnOperateListener =
        object : BoobOperateView.OnOperateListener {
            // One RectF serves every getTransformRect call. controller.setBounds fills it in
            // place, so any earlier result a caller still holds changes too.
            private val rect: RectF = RectF()

            override fun onOperateInit() {}

            override fun onOperateUpdate() {
                // Moves during a gesture only call controller.undo(). Nothing is stored until the
                // gesture finishes.
                controller.undo()
            }

            override fun onOperateFinish() {
                // cancel() runs first so the final circle is already written when the controller
                // is told the gesture ended.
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
        // Posting delays this until after the view has become visible. The limits are applied
        // before resetPreview, so the position it stores is the limited one.
        boobView.post { applyLimit(boobView, this) }
    }

    private fun ensureView(): BoobOperateView {
        var boobView = this.boobView
        if (boobView == null) {
            boobView = BoobOperateView(activity)
            boobView.visibility = View.GONE
            container.addView(boobView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // The size comes from the container's current width and height, which are 0 if the
            // container has not been laid out yet.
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
        val lastInfo = editInfo.bellyRedactInfo.manualBellyInfoLast
        lastInfo.intensity = value
    }

    override fun getRedactRatio(editInfo: MeldeVexRedactInfo): Float {
        val manualBellyInfoLast = editInfo.bellyRedactInfo.manualBellyInfoLast
        return manualBellyInfoLast.intensity
    }

    override fun updatePreview() {
        resetPreview()
        // The entry bookkeeping runs first, and only then are the view's limits refreshed.
        boobView?.refreshLimitPos()
    }

    // Starts a new manual entry once the last one has a non-zero intensity.
    override fun resetPreview() {
        val editInfo = controller.lastRedactInfo
        val lastInfo = editInfo.bellyRedactInfo.manualBellyInfoLast
        // At 0 intensity the last entry is reused and only its position is rewritten. Otherwise a
        // new entry is appended, so the earlier entry keeps its values.
        if (lastInfo.intensity == 0f) {
            cancel()
            return
        }

        val manualBellyInfo = BellyRedactInfo.ManualBellyInfo()
        editInfo.bellyRedactInfo.manualBellyInfos.add(manualBellyInfo)
        // cancel() now writes the circle into whatever manualBellyInfoLast returns after the add.
        cancel()
        controller.clearRedacts()
    }

    // Maps the view's circle into normalized image coordinates on the last manual entry.
    override fun cancel() {
        val boobView = boobView ?: return
        val redactInfo = controller.redactInfo ?: return
        val pos = boobView.currentPos
        val matrix = controller.matrix
        // The center starts in view coordinates and is mapped in place through controller.matrix.
        val center = floatArrayOf(pos.centerX, pos.centerY)
        matrix.mapPoints(center)
        val manualBellyInfoLast = redactInfo.bellyRedactInfo.manualBellyInfoLast
        // Example: with a mapped x of 300, brushRadius 100 and progress 400, centerX is (300 -
        // 100) / 400 = 0.5. The y value uses strength and mode in the same way.
        manualBellyInfoLast.centerX =
            (center[0] - controller.brushRadius) / controller.progress
        manualBellyInfoLast.centerY = (center[1] - controller.strength) / controller.mode
        // The radius is divided by zoom and then by progress. With radius 80, zoom 2 and progress
        // 400, this gives 0.1.
        manualBellyInfoLast.radius = pos.radius / controller.zoom / controller.progress
    }

    companion object {
        private fun applyLimit(view: BoobOperateView, control: BellyControl) {
            view.refreshLimitPos()
            control.resetPreview()
        }
    }
}
