/*
 * Drives an on-screen shrink handle (ShrinkOperateView) over the preview and keeps the shrink
 * record manualBellyInfoLast in step with it. The view is built lazily inside controlLayout and
 * stays hidden until show(). Its listener turns gesture events into calls on the shared
 * RedactController. cancel() maps the handle's display centre through the controller's matrix and
 * rescales centre and radius into stored values. resetPreview() appends a fresh ManualShrinkInfo
 * entry when intensity is non-zero, then clears the controller's redacts.
 */
package R

import android.app.Activity
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welnolix.video.redact.info.MeldeVexRedactInfo
import com.welnolix.video.redact.info.ManualShrinkRedactInfo
import com.welnolix.video.view.operate.specific.ShrinkOperateView

class ManualBellyController(
    private val activity: Activity,
    private val controlLayout: ViewGroup,
    private val manualController: RedactController,
) : RedactDialog {
    private var operateView: ShrinkOperateView? = null

    /**
     * Gesture start runs resetPreview, each update calls undo on the controller, and finish stores
     * the handle geometry through cancel() before the controller is told.
     */
    private val listener = object : ShrinkOperateView.OnOperateListener {
        override fun onOperateInit() {}

        override fun onOperateStart() {
            resetPreview()
        }

        override fun onOperateUpdate() {
            manualController.undo()
        }

        override fun onOperateFinish() {
            cancel()

            manualController.onOperateFinish()
        }

        // One RectF is reused for every call; setBounds fills it in place, so no rect is allocated
        // per gesture frame.
        private val rect = RectF()
        override fun getTransformRect(): RectF {
            manualController.setBounds(rect)
            return rect
        }
    }

    /**
     * The view is created on first use and sized from controlLayout's width and height at that
     * moment. Later calls return the same instance.
     */
    private fun getOperateView(): ShrinkOperateView {
        if (operateView == null) {
            operateView = ShrinkOperateView(activity).also {
                it.visibility = View.GONE
                controlLayout.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                it.setSize(controlLayout.width, controlLayout.height)
                it.setOperateListener(listener)
            }
        }
        return operateView!!
    }

    private fun refreshOnFinish() {
        operateView?.refreshLimitPos()
        resetPreview()
    }

    override fun show() {
        getOperateView().also {
            it.visibility = View.VISIBLE

            // post defers the refresh to a later pass of the UI thread, after the view has been
            // made visible.
            it.post { refreshOnFinish() }
        }
    }

    override fun dismiss() {
        operateView?.visibility = View.GONE
    }

    override fun cancel() {
        // Nothing is stored until the view exists and the controller has a redactInfo.
        val v = operateView ?: return
        val redactInfo = manualController.redactInfo ?: return

        val displayPos = v.currentPos
        val ptArray =
            floatArrayOf(displayPos.centerX, displayPos.centerY)
        manualController.matrix.mapPoints(ptArray)

        val shrinkInfo = redactInfo.shrinkRedactInfo
            .manualBellyInfoLast
        // For example, a mapped x of 300 with brushRadius 20 and progress 2 gives (300 - 20) / 2 =
        // 140. A display radius of 60 with zoom 1.5 and progress 2 gives 60 / 1.5 / 2 = 20.
        shrinkInfo.centerX =
            (ptArray[0] - manualController.brushRadius) / manualController.progress
        shrinkInfo.centerY =
            (ptArray[1] - manualController.strength) / manualController.mode
        shrinkInfo.radius =
            displayPos.radius / manualController.zoom / manualController.progress
    }

    override fun updatePreview() {
        resetPreview()
        operateView?.refreshLimitPos()
    }

    override fun setEnabled(enabled: Boolean) {
        operateView
            ?.setShowGuideline(enabled)
    }

    override fun getRedactRatio(editInfo: MeldeVexRedactInfo): Float {
        return editInfo.shrinkRedactInfo
            .manualBellyInfoLast.intensity
    }

    override fun resetPreview() {
        val info = manualController.lastRedactInfo
        val last = info.shrinkRedactInfo.manualBellyInfoLast
        // At zero intensity only the handle position is written: no entry is appended and redacts
        // are not cleared.
        if (last.intensity == 0f)
            return cancel()

        info.shrinkRedactInfo.manualShrinkInfos.add(
            ManualShrinkRedactInfo.ManualShrinkInfo()
        )

        // cancel runs after the append, so the current handle geometry is written into
        // manualBellyInfoLast before the controller clears its redacts.
        cancel()
        manualController.clearRedacts()
    }

    override fun setRedactValue(editInfo: MeldeVexRedactInfo, value: Float) {
        editInfo.shrinkRedactInfo.manualBellyInfoLast.intensity = value
    }
}
