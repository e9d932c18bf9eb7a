/*
 * Routes manual body-edit commands to one of ten controllers, chosen by an integer type code. All
 * of them share the same activity, control layout and RedactController. currentType starts at -1,
 * which selects a no-op controller, so edit calls made before the first switchType have no effect.
 * switchType dismisses the old controller, shows the new one and reapplies guideline visibility
 * from guidelinesHidden. Intensity reads and writes go through the selected controller's
 * getRedactRatio and setRedactValue.
 */
package R

import android.app.Activity
import android.view.ViewGroup
import com.welnolix.video.redact.info.MeldeVexRedactInfo

class ManualEditManager(
    activity: Activity,
    controlLayout: ViewGroup,
    manualController: RedactController,
) {
    private val manualController = manualController

    /**
     * -1 matches no code in controllerFor, so it resolves to noopController.
     */
    private var currentType: Int = -1
    private var guidelinesHidden: Boolean = false

    private val slimController = SlimController(activity, controlLayout, manualController)
    private val armsController = SlimControl(activity, controlLayout, manualController)
    private val bellyController = BellyControl(activity, controlLayout, manualController)
    private val shrinkController = ManualBellyController(activity, controlLayout, manualController)
    private val breastController = BreastControl(activity, controlLayout, manualController)
    private val hipHipController = HipControl(activity, controlLayout, manualController)
    private val hipLiftController =
        ManualHipLiftController(activity, controlLayout, manualController)
    private val legsController = LegsSlimController(activity, controlLayout, manualController)
    private val legStretchController =
        LegsStretchController(activity, controlLayout, manualController)
    private val manualLegsController =
        ManualLegsController(activity, controlLayout, manualController)

    /**
     * Fallback for unknown codes. Its show() hides every listed controller, and its getRedactRatio
     * reports 0.
     */
    private val noopController = object : RedactDialog {
        override fun show() {
            hideAll()
        }

        override fun dismiss() {
            // do nothing
        }

        override fun setEnabled(enabled: Boolean) {
            // do nothing
        }

        override fun updatePreview() {
            // do nothing
        }

        override fun resetPreview() {
            // do nothing
        }

        override fun cancel() {
            // do nothing
        }

        override fun setRedactValue(editInfo: MeldeVexRedactInfo, value: Float) {
            // do nothing
        }

        override fun getRedactRatio(editInfo: MeldeVexRedactInfo): Float {
            return 0f
        }
    }

    /**
     * Any code not listed here falls through to noopController. isManualUsed checks the same ten
     * codes.
     */
    private fun controllerFor(type: Int): RedactDialog {
        return when (type) {
            64 -> slimController
            50 -> manualLegsController
            41 -> legStretchController
            101 -> breastController
            121 -> hipHipController
            76 -> shrinkController
            165 -> armsController
            141 -> bellyController
            43 -> legsController
            123 -> hipLiftController
            else -> noopController
        }
    }

    /**
     * Writes into lastRedactInfo, whereas getIntensity reads from redactInfo.
     */
    fun setIntensity(type: Int, value: Float) {
        val info = manualController.lastRedactInfo
        controllerFor(type).setRedactValue(info, value)
    }

    /**
     * Forwards to the hip controller whatever type is current.
     */
    fun applyHipType(type: Int) {
        hipHipController.setHalfMode(type)
    }

    /**
     * Returns 0 when the controller has no redactInfo, and also for unknown codes through the
     * no-op controller.
     */
    fun getIntensity(type: Int): Float {
        return manualController.redactInfo?.let {
            controllerFor(type).getRedactRatio(it)
        } ?: 0f
    }

    /**
     * Checks the info that is passed in, not the controller's own. Code 41 counts as used only
     * when manualStretchIntensity is non-zero, while 43 asks legsRedactInfo.manualUsed().
     */
    fun isManualUsed(type: Int, info: MeldeVexRedactInfo): Boolean {
        return when (type) {
            64 -> info.slimRedactInfo.manualUsed()
            50 -> info.manualLegsRedactInfo.manualUsed()
            41 -> info.legsRedactInfo.manualStretchIntensity != 0f
            101 -> info.breastRedactInfo.manualUsed()
            121 -> info.hipRedactInfo.manualHipUsed()
            76 -> info.shrinkRedactInfo.manualUsed()
            165 -> info.armsRedactInfo.usedManual()
            141 -> info.bellyRedactInfo.manualUsed()
            43 -> info.legsRedactInfo.manualUsed()
            123 -> info.hipRedactInfo.manualLiftUsed()
            else -> false
        }
    }

    /**
     * Calls dismiss on each controller listed below, which sets its view to GONE if that view has
     * been created.
     */
    fun hideAll() {
        slimController.dismiss()
        armsController.dismiss()
        bellyController.dismiss()
        shrinkController.dismiss()
        breastController.dismiss()
        hipHipController.dismiss()
        hipLiftController.dismiss()
        legsController.dismiss()
        legStretchController.dismiss()
    }

    fun showGuidelines() {
        guidelinesHidden = false
        controllerFor(currentType).setEnabled(true)
    }

    /**
     * finishEdit, startEdit and saveEdit map to updatePreview, resetPreview and cancel on
     * whichever controller currentType selects.
     */
    fun finishEdit() {
        controllerFor(currentType).updatePreview()
    }

    fun startEdit() {
        controllerFor(currentType).resetPreview()
    }

    fun saveEdit() {
        controllerFor(currentType).cancel()
    }

    fun hideGuidelines() {
        guidelinesHidden = true
        controllerFor(currentType).setEnabled(false)
    }

    fun switchType(type: Int) {
        // Repeating the current type is ignored, so the view is not dismissed and shown again.
        if (currentType == type)
            return

        // The old controller is dismissed before currentType changes, while controllerFor still
        // resolves to it.
        controllerFor(currentType).dismiss()

        currentType = type

        val dialog = controllerFor(type)

        dialog.show()
        // Passes the inverse of guidelinesHidden, so a hide or show choice carries over to the
        // newly selected controller.
        dialog.setEnabled(guidelinesHidden.not())
    }
}
