/*
 * Binds a TallerOperateView, which tracks top and bottom line positions plus a stretch position,
 * to the legs record manualSlimInfoLast. show() calls redo on the shared controller, then lazily
 * creates and shows the view. Every listener event and updatePreview pass through cancel(), which
 * copies the view's lines and position into the record and then calls reset() on the controller.
 * resetPreview() appends a ManualStretchInfo entry when intensity is non-zero, then clears the
 * controller's redacts.
 */
package R

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welnolix.video.redact.info.MeldeVexRedactInfo
import com.welnolix.video.redact.info.ManualLegsRedactInfo
import com.welnolix.video.view.operate.specific.TallerOperateView

class ManualLegsController(
    private val activity: Activity,
    private val controlLayout: ViewGroup,
    private val manualController: RedactController,
) : RedactDialog {
    private var operateView: TallerOperateView? = null

    /**
     * Gesture start also calls onOperateStart on the controller. Each update stores the view's
     * state through cancel() before calling undo.
     */
    private val listener = object : TallerOperateView.OnOperateListener {
        override fun onOperateInit() {}

        override fun onOperateStart() {
            resetPreview()

            manualController.onOperateStart()
        }

        override fun onOperateUpdate() {
            cancel()

            manualController.undo()
        }

        override fun onOperateFinish() {
            cancel()

            manualController.onOperateFinish()
        }

        // Bottom limiting is turned off for this view.
        override fun needLimitBottom(): Boolean {
            return false
        }
    }

    private fun getOperateView(): TallerOperateView {
        if (operateView == null) {
            operateView = TallerOperateView(activity).also {
                it.visibility = View.GONE
                controlLayout.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                it.setSize(
                    controlLayout.width,
                    controlLayout.height,
                    controlLayout.height
                )
                // The limit is half of the controller's mode value; a mode of 1000 gives 500.
                it.setLimit(
                    manualController.mode / 2,

                )
                it.setOperateListener(listener)
            }
        }
        return operateView!!
    }

    private fun refreshOnFinish() {
        // Runs after the post, when the view exists; it syncs the record with the freshly shown
        // view.
        if (operateView == null) return

        cancel()
    }

    override fun show() {
        manualController.redo()

        val view = getOperateView()
        view.visibility = View.VISIBLE
        view.post { refreshOnFinish() }
    }

    override fun dismiss() {
        operateView?.visibility = View.GONE
    }

    override fun cancel() {
        val v = operateView ?: return
        val redactInfo = manualController.redactInfo ?: return
        // Stops quietly when the info has no legs record.
        val manualLegInfo = redactInfo.manualLegsRedactInfo
            ?: return
        val manualSlimInfoLast = manualLegInfo.manualSlimInfoLast
        manualSlimInfoLast.adjustTop = v.lineTop
        manualSlimInfoLast.adjustBottom = v.lineBottom
        manualSlimInfoLast.stretchPos = v.currentPos
        // reset is called only after all three values have been written.
        manualController.reset()
    }

    override fun updatePreview() {
        cancel()
    }

    override fun setEnabled(enabled: Boolean) {
        operateView?.setShowGuidelines(enabled)
    }

    override fun getRedactRatio(editInfo: MeldeVexRedactInfo): Float {
        return editInfo.manualLegsRedactInfo.manualSlimInfoLast.intensity
    }

    override fun resetPreview() {
        val info = manualController.lastRedactInfo

        // At zero intensity only the line and position values are written; no entry is appended
        // and redacts are not cleared.
        if (info.manualLegsRedactInfo.manualSlimInfoLast.intensity == 0f)
            return cancel()

        info.manualLegsRedactInfo.manualStretchInfos.add(
            ManualLegsRedactInfo.ManualStretchInfo()
        )

        cancel()
        manualController.clearRedacts()
    }

    override fun setRedactValue(editInfo: MeldeVexRedactInfo, value: Float) {
        editInfo.manualLegsRedactInfo.manualSlimInfoLast.intensity = value
    }
}
