/*
 * Connects a ButtEditView handle over the preview to the hip record manualLiftInfoLast, always in
 * half mode 3. The view is made lazily: it loads its bitmaps and takes controlLayout's size.
 * Listener events call resetPreview, undo, or cancel followed by onOperateFinish on the shared
 * RedactController. cancel() normalizes the handle's position through the controller's matrix,
 * zoom and scale values. It stores the view's position object alongside the normalized centre and
 * size. resetPreview() appends a ManualButtInfo with halfMode 3 when intensity is non-zero, then
 * clears the controller's redacts.
 */
package R

import android.app.Activity
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.brush.ButtEditView
import com.welnolix.perfectme.bean.ButtPos
import com.welnolix.video.redact.info.MeldeVexRedactInfo
import com.welnolix.video.redact.info.HipRedactInfo

class ManualHipLiftController(
    private val activity: Activity,
    private val controlLayout: ViewGroup,
    private val manualController: RedactController,
) : RedactDialog {
    private var operateView: ButtEditView? = null

    private val listener = object : ButtEditView.ControlListener {
        override fun onControlStart() {
            resetPreview()
        }

        override fun onControlUpdate() {
            manualController.undo()
        }

        override fun onControlFinish() {
            cancel()

            manualController.onOperateFinish()
        }

        // Reused on every call; setBounds fills it in place.
        private val rect = RectF()

        override fun getTransformRect(): RectF {
            manualController.setBounds(rect)
            return rect
        }
    }

    private fun getOperateView(): ButtEditView {
        if (operateView == null) {
            operateView = ButtEditView(activity).also {
                it.visibility = View.GONE
                controlLayout.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                it.loadBitmaps()
                it.setViewSize(controlLayout.width, controlLayout.height)
                it.setOnControlListener(listener)
                // Half mode 3 is also written by cancel() and resetPreview(), so the view and the
                // stored records agree.
                it.setHalfMode(3)
            }
        }
        return operateView!!
    }

    private fun refreshOnFinish() {
        // The view animates to its bounds before the preview is rebuilt from its position.
        operateView?.animateToBounds()
        resetPreview()
    }

    override fun show() {
        getOperateView().also {
            it.visibility = View.VISIBLE

            it.post { refreshOnFinish() }
        }
    }

    override fun dismiss() {
        operateView?.visibility = View.GONE
    }

    override fun cancel() {
        val v = operateView ?: return
        // Nothing is stored until the view exists and the controller has a redactInfo.
        val redactInfo = manualController.redactInfo ?: return
        val manualLiftInfo = redactInfo.hipRedactInfo
            .manualLiftInfoLast

        val displayButtPos = v.currentPos
        // Normalization works on the result of instanceCopy(), while displayButtPos itself is what
        // gets stored as buttPos below.
        val buttPos = displayButtPos.instanceCopy()
        normalizePos(buttPos)

        manualLiftInfo.buttPos = displayButtPos
        manualLiftInfo.centerX = buttPos.centerX
        manualLiftInfo.centerY = buttPos.centerY

        // The angle is stored with the opposite sign to the view's.
        manualLiftInfo.radian = -buttPos.radian

        manualLiftInfo.width = buttPos.width
        manualLiftInfo.height = buttPos.height

        manualLiftInfo.halfMode = 3
    }

    override fun updatePreview() {
        resetPreview()
        operateView?.adjustToBounds()
    }

    override fun setEnabled(enabled: Boolean) {
        operateView?.setShowGuideline(enabled)
    }

    override fun getRedactRatio(editInfo: MeldeVexRedactInfo): Float {
        return editInfo.hipRedactInfo
            .manualLiftInfoLast.intensity
    }

    override fun resetPreview() {
        val info = manualController.lastRedactInfo
        val last = info.hipRedactInfo.manualLiftInfoLast
        // At zero intensity only the handle geometry is written; no entry is added and redacts
        // stay.
        if (last.intensity == 0f)
            return cancel()

        info.hipRedactInfo.manualLiftInfos.add(
            HipRedactInfo.ManualButtInfo().apply {
                halfMode = 3
            }
        )

        // cancel after the append writes the current handle geometry into manualLiftInfoLast
        // before the redacts are cleared.
        cancel()
        manualController.clearRedacts()
    }

    override fun setRedactValue(editInfo: MeldeVexRedactInfo, value: Float) {
        editInfo.hipRedactInfo.manualLiftInfoLast.intensity = value
    }

    /**
     * Overwrites centre and size in place. Width and height are divided by zoom first. For
     * example, width 200 with zoom 2 and progress 50 becomes 200 / 2 / 50 = 2.
     */
    private fun normalizePos(buttPos: ButtPos) {
        val array = floatArrayOf(buttPos.centerX, buttPos.centerY)
        manualController.matrix.mapPoints(array)
        val normalizeX = normalizeX(array[0])
        val normalizeY = normalizeY(array[1])
        buttPos.centerX = normalizeX
        buttPos.centerY = normalizeY

        val normalizeWidth = normalizeWidth(buttPos.width / manualController.zoom)
        val normalizeHeight = normalizeHeight(buttPos.height / manualController.zoom)
        buttPos.width = normalizeWidth
        buttPos.height = normalizeHeight
    }

    /**
     * Offsets x by brushRadius and scales it by progress. For example, x 250 with brushRadius 50
     * and progress 100 gives 2.0.
     */
    private fun normalizeX(x: Float): Float {
        return (x - manualController.brushRadius) / manualController.progress
    }

    /**
     * Offsets y by strength and divides the result by mode.
     */
    private fun normalizeY(y: Float): Float {
        return (y - manualController.strength) / manualController.mode
    }

    private fun normalizeWidth(width: Float): Float {
        return width / manualController.progress
    }

    private fun normalizeHeight(height: Float): Float {
        return height / manualController.mode
    }
}
