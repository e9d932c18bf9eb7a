/*
 * Links a ButtEditView to the hip data of the current edit, and also tracks a halfMode value that
 * starts at 3. The view is created lazily and loads its bitmaps before it is sized. Its control
 * callbacks follow the same order as the other controls: a start runs resetPreview, an update runs
 * controller.undo(), and a finish runs cancel() and then controller.onOperateFinish(). cancel()
 * stores the view's position object together with a normalized copy of its center, size and angle.
 * halfMode is copied into new entries and into every saved entry.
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

class HipControl(private val activity: Activity, private val container: ViewGroup, private val controller: RedactController) : RedactDialog {

    private var hipView: ButtEditView? = null
    /**
     * Holds the current halfMode. It is sent to the view on creation and whenever setHalfMode is
     * called, and it is stamped onto the manual entries.
     */
    private var halfMode = 3
    private val listener: ButtEditView.ControlListener =
        object : ButtEditView.ControlListener {
            // One RectF is reused across calls. controller.setBounds overwrites it each time.
            private val rect: RectF = RectF()

            override fun onControlUpdate() {
                controller.undo()
            }

            override fun onControlFinish() {
                cancel()
                controller.onOperateFinish()
            }

            override fun onControlStart() {
                resetPreview()
            }

            override fun getTransformRect(): RectF {
                controller.setBounds(rect)
                return rect
            }
        }

    override fun show() {
        val hipView = ensureView()
        hipView.visibility = View.VISIBLE
        // Runs after the view is shown. animateToBounds is called before resetPreview records the
        // position.
        hipView.post { applyLimit(hipView, this) }
    }

    private fun ensureView(): ButtEditView {
        var hipView = this.hipView
        if (hipView == null) {
            hipView = ButtEditView(activity)
            hipView.visibility = View.GONE
            container.addView(hipView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // The bitmaps are loaded before setViewSize and the listener are set up.
            hipView.loadBitmaps()
            hipView.setViewSize(container.width, container.height)
            hipView.setOnControlListener(listener)
            hipView.setHalfMode(halfMode)
            this.hipView = hipView
        }

        return hipView
    }

    override fun setEnabled(enabled: Boolean) {
        hipView?.setShowGuideline(enabled)
    }

    override fun dismiss() {
        hipView?.visibility = View.GONE
    }

    override fun setRedactValue(editInfo: MeldeVexRedactInfo, value: Float) {
        val lastInfo = editInfo.hipRedactInfo.manualButtInfoLast
        lastInfo.intensity = value
    }

    override fun getRedactRatio(editInfo: MeldeVexRedactInfo): Float {
        val manualButtInfoLast = editInfo.hipRedactInfo.manualButtInfoLast
        return manualButtInfoLast.intensity
    }

    override fun updatePreview() {
        resetPreview()
        // resetPreview runs first, and then the view is adjusted to its bounds.
        hipView?.adjustToBounds()
    }

    // Starts a new manual entry once the last one has a non-zero intensity.
    override fun resetPreview() {
        val editInfo = controller.lastRedactInfo
        val lastInfo = editInfo.hipRedactInfo.manualButtInfoLast
        // At 0 intensity the last entry is reused. Otherwise a new entry is appended and carries
        // the current halfMode from the start.
        if (lastInfo.intensity == 0f) {
            cancel()
            return
        }

        val manualButtInfo = HipRedactInfo.ManualButtInfo()
        manualButtInfo.halfMode = halfMode
        editInfo.hipRedactInfo.manualButtInfos.add(manualButtInfo)

        cancel()
        controller.clearRedacts()
    }

    // Stores the view's position and its normalized copy on the last manual entry.
    override fun cancel() {
        val editInfo = controller.redactInfo ?: return
        val hipView = hipView ?: return
        val lastInfo = editInfo.hipRedactInfo.manualButtInfoLast
        val currentPos = hipView.currentPos
        // Normalization works on the result of instanceCopy(), while buttPos below receives
        // currentPos itself.
        val buttPos = currentPos.instanceCopy()
        normalizePos(buttPos)
        lastInfo.buttPos = currentPos
        lastInfo.centerX = buttPos.centerX
        lastInfo.centerY = buttPos.centerY
        // The angle is stored with its sign flipped.
        lastInfo.radian = -buttPos.radian
        lastInfo.width = buttPos.width
        lastInfo.height = buttPos.height
        // Every save sets halfMode again, so the entry matches the most recent setHalfMode.
        lastInfo.halfMode = halfMode
    }

    fun setHalfMode(halfMode: Int) {
        this.halfMode = halfMode
        // resetPreview runs before the view gets the new mode. It may start a new entry that
        // already carries this halfMode.
        resetPreview()
        hipView?.setHalfMode(halfMode)
    }

    private fun normalizePos(cur: ButtPos) {
        val center = floatArrayOf(cur.centerX, cur.centerY)
        val matrix = controller.matrix
        matrix.mapPoints(center)
        val x = normalizeX(center[0])
        val y = normalizeY(center[1])
        cur.centerX = x
        cur.centerY = y
        // The width and height are first divided by zoom. Example: width 200, zoom 2 and progress
        // 500 give 200 / 2 / 500 = 0.2. Height uses mode instead of progress.
        cur.width = normalizeWidth(cur.width / controller.zoom)
        cur.height = normalizeHeight(cur.height / controller.zoom)
    }

    private fun normalizeWidth(width: Float): Float {
        return width / controller.progress
    }

    private fun normalizeHeight(height: Float): Float {
        return height / controller.mode
    }

    private fun normalizeX(x: Float): Float {
        // Example: with x 300, brushRadius 100 and progress 400, the result is 0.5.
        return (x - controller.brushRadius) / controller.progress
    }

    private fun normalizeY(y: Float): Float {
        // The y value subtracts strength and divides by mode, which is the same divisor that
        // normalizeHeight uses.
        return (y - controller.strength) / controller.mode
    }

    companion object {
        private fun applyLimit(hipView: ButtEditView, control: HipControl) {
            hipView.animateToBounds()
            control.resetPreview()
        }
    }
}
