/*
 * Drives the leg-stretch tool with a TallerOperateView, created on first use over controlLayout.
 * cancel copies its two guide lines and current position into legsRedactInfo.manualStretchInfo,
 * then calls manualController.reset(). There is a single stretch record rather than a list, and
 * intensity lives in legsRedactInfo.manualStretchIntensity. Every drag update and finish, every
 * updatePreview and each show, after its posted delay, go through cancel.
 */
package R

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welnolix.video.redact.info.MeldeVexRedactInfo
import com.welnolix.video.view.operate.specific.TallerOperateView

/**
 * 长腿控制器
 */
class LegsStretchController(
    private val activity: Activity,
    private val controlLayout: ViewGroup,
    private val manualController: RedactController
) : RedactDialog {

    private var stretchView: TallerOperateView? = null

    private val operateListener = object: TallerOperateView.OnOperateListener {
        override fun onOperateInit() {}
        override fun onOperateStart() {
            manualController.onOperateStart()
        }

        override fun onOperateUpdate() {
            cancel()
            manualController.undo()
        }
        override fun needLimitBottom(): Boolean = false

        override fun onOperateFinish() {
            cancel()
            manualController.onOperateFinish()
        }
    }

    private fun ensureStretchView(): TallerOperateView {
        val existing = stretchView
        if (existing != null) {
            return existing
        }
        val stretch = TallerOperateView(activity)
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        stretch.visibility = View.GONE
        controlLayout.addView(stretch, lp)
        // Height is passed as both the second and third argument. Sizes are read once, after
        // addView; if controlLayout is not measured yet they are 0.
        stretch.setSize(controlLayout.width, controlLayout.height, controlLayout.height)
        // The limit is half of getMode(). If that returns an Int, the division truncates, so 5
        // gives 2.
        stretch.setLimit(manualController.getMode() / 2)
        stretch.setOperateListener(operateListener)
        stretchView = stretch
        return stretch
    }

    private fun syncStretchOnShow() {
        cancel()
    }

    override fun show() {
        // redo runs before the view is created or made visible, so it happens on the first show
        // too.
        manualController.redo()
        val stretch = ensureStretchView()
        stretch.visibility = View.VISIBLE
        // Posted so the lines are read after the newly visible view has had a turn of the UI
        // thread.
        stretch.post { syncStretchOnShow() }
    }

    override fun dismiss() {
        stretchView?.visibility = View.GONE
    }

    /**
     * Does nothing, because the stretch keeps one record and there is no new entry to append.
     */
    override fun resetPreview() {
    }

    override fun updatePreview() {
        cancel()
    }

    override fun cancel() {
        // Nothing is written until the view exists and the controller has redact info with
        // legsRedactInfo. reset runs only after all three fields are copied.
        stretchView?.let { stretch ->
            manualController.getRedactInfo()?.legsRedactInfo?.let {
                it.manualStretchInfo.adjustTop = stretch.getLineTop()
                it.manualStretchInfo.adjustBottom = stretch.getLineBottom()
                it.manualStretchInfo.stretchPos = stretch.getCurrentPos()
                manualController.reset()
            }
        }
    }

    override fun getRedactRatio(editInfo: MeldeVexRedactInfo): Float {
        return editInfo.legsRedactInfo.manualStretchIntensity
    }

    override fun setRedactValue(editInfo: MeldeVexRedactInfo, manualStretchIntensity: Float) {
        editInfo.legsRedactInfo.manualStretchIntensity = manualStretchIntensity
    }

    override fun setEnabled(enabled: Boolean) {
        stretchView?.setShowGuidelines(enabled)
    }
}
