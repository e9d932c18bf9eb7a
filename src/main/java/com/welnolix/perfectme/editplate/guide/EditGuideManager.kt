/*
 * Runs first-time tips on the edit screen as two chains of steps built from one GuideHost: a main
 * chain of five and an extra chain of two. Each step checks a result of
 * AppVersionHelper.isInstalledAtLeast and a one-time flag in PreferenceStore. If both pass and the
 * host finds the views the step needs, the step shows an EditFuncGuideView tip, saves the flag,
 * logs an event and calls proceed only when the tip is dismissed. Otherwise it calls proceed at
 * once, so a skipped step passes control straight to the next one.
 */
package com.welnolix.perfectme.editplate.guide

import android.app.Activity
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.channel.VersionHolder
import app.flow.BaseGuideStep
import app.flow.PopperChain
import app.util6.PreferenceStore
import analytics.events.EventLogger
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.video.view.EditFuncGuideView
import version.AppVersion
import version.AppVersionHelper

/**
 * Holds no state of its own; whether a tip has been seen lives only in the PreferenceStore flags
 * each step reads and writes.
 */
object EditGuideManager {

    /**
     * Steps are pushed in the order retouch, auto beauty, MeldeVex, body sub, bottom, and the
     * lambda given to the PopperChain constructor calls onFinish. The method references are bound
     * to this callback object, so the host is used for as long as the chain runs.
     */
    @JvmStatic
    fun buildMainGuides(callback: GuideHost): PopperChain =
        PopperChain(newRetouchGuide(callback::findViewHolderById)) { callback.onFinish() }
            .push(newAutoBeautyGuide(callback::findViewHolderById))
            .push(newMeldeVexGuide(callback::findViewHolderById))
            .push(newBodySubGuide(callback::findViewHolderById))
            .push(newBottomGuide(callback::getBotView, callback::startSlideShowAnim))

    /**
     * Same shape as buildMainGuides, with only the BoobHip and Reshape steps, and the same
     * onFinish call passed to the PopperChain constructor.
     */
    @JvmStatic
    fun buildExtraGuides(callback: GuideHost): PopperChain =
        PopperChain(newBoobHipGuide(callback::findViewHolderById)) { callback.onFinish() }
            .push(newReshapeGuide(callback::findViewHolderById))

    /**
     * Builds one highlight rect around all given views, then moves its top down by 50 and fixes
     * its height at 76 via toRoundedInt, so the box no longer depends on the item heights. For
     * example, a top of 200 becomes 200 + 50.toRoundedInt(), and the bottom is that value plus
     * 76.toRoundedInt().
     */
    private fun computeGuideRect(vararg views: View): Rect {
        return EditFuncGuideView.getViewsPos(*views).apply {
            top += 50.toRoundedInt()
            // This must run after top has been shifted. Swapped, a top of 200 would give a bottom
            // of 200 plus 76.toRoundedInt() and then a top of 200 plus 50.toRoundedInt(), which
            // shrinks the box.
            bottom = top + 76.toRoundedInt()
        }
    }

    //1
    private class RetouchGuide(val findViewHolderById: (Int) -> RecyclerView.ViewHolder?) : BaseGuideStep() {
        override fun run(context: Activity) {
            // The flag is written only when the tip is actually shown. If no holder is found for
            // 4, the step skips without saving, so the tip is tried again the next time the chain
            // runs.
            if (AppVersionHelper.isInstalledAtLeast(10)
                && !PreferenceStore.prefs.getBoolean("showed_retouch_ui_guide_8_6", false)) {
                val holder = findViewHolderById(4)
                if (holder != null) {
                    val view = holder.itemView
                    val rect = computeGuideRect(view)
                    // Registering proceed on dismiss keeps the chain paused while the tip is on
                    // screen.
                    EditFuncGuideView.show(context, context.getString(R.string.guide_beau), rect)
                        .setOnDismiss { proceed(context) }
                    // The flag is saved right after showing, not on dismiss, so the tip is not
                    // repeated even if the screen closes before the user dismisses it.
                    PreferenceStore.edit2().putBoolean("showed_retouch_ui_guide_8_6", true).apply()
                    EventLogger.logEventPair("save_page", "首次编辑提示_脸部_1_触发")
                    // Without this return, execution would fall through to proceed below and
                    // advance the chain a second time.
                    return
                }
            }
            proceed(context)
        }
    }

    private fun newRetouchGuide(findViewHolderById: (Int) -> RecyclerView.ViewHolder?):BaseGuideStep{
        return RetouchGuide(findViewHolderById)
    }

    //2
    private class AutoBeautyGuide(val findViewHolderById: (Int) -> RecyclerView.ViewHolder?) : BaseGuideStep() {
        /**
         * Follows the same pattern as RetouchGuide, but with id 33, its own flag key, text and
         * event name.
         */
        override fun run(context: Activity) {
            if (AppVersionHelper.isInstalledAtLeast(10)
                && !PreferenceStore.prefs.getBoolean("showed_autobeauty_ui_guide_8_6", false)) {
                val holder = findViewHolderById(33)
                if (holder != null) {
                    val view = holder.itemView
                    val rect = computeGuideRect(view)
                    EditFuncGuideView.show(context, context.getString(R.string.guide_autobeau), rect)
                        .setOnDismiss { proceed(context) }
                    PreferenceStore.edit2().putBoolean("showed_autobeauty_ui_guide_8_6", true).apply()
                    EventLogger.logEventPair("save_page", "首次编辑提示_脸部_2_触发")
                    return
                }
            }
            proceed(context)
        }
    }

    private fun newAutoBeautyGuide(findViewHolderById: (Int) -> RecyclerView.ViewHolder?):BaseGuideStep{
        return AutoBeautyGuide(findViewHolderById)
    }

    //3
    private class MeldeVexGuide(val findViewHolderById: (Int) -> RecyclerView.ViewHolder?) : BaseGuideStep() {
        /**
         * Follows the same pattern as RetouchGuide, but with id 32 and its own flag key, text and
         * event name.
         */
        override fun run(context: Activity) {
            if (AppVersionHelper.isInstalledAtLeast(10) && !PreferenceStore.prefs.getBoolean("showed_meldevex_ui_guide_8_6", false)) {
                val holder = findViewHolderById(32)
                if (holder != null) {
                    val view = holder.itemView
                    val rect = computeGuideRect(view)
                    EditFuncGuideView.show(context, context.getString(R.string.guide_meldevex), rect)
                        .setOnDismiss { proceed(context) }
                    PreferenceStore.edit2().putBoolean("showed_meldevex_ui_guide_8_6", true).apply()
                    EventLogger.logEventPair("save_page", "首次编辑提示_身体_1_触发")
                    return
                }
            }
            proceed(context)
        }
    }
    private fun newMeldeVexGuide(findViewHolderById: (Int) -> RecyclerView.ViewHolder?):BaseGuideStep{
        return MeldeVexGuide(findViewHolderById)
    }

    //4
    private class BodySubGuide(val findViewHolderById: (Int) -> RecyclerView.ViewHolder?) : BaseGuideStep() {
        override fun run(context: Activity) {
            if (AppVersionHelper.isInstalledAtLeast(10) && !PreferenceStore.prefs.getBoolean("showed_bodysub_ui_guide_8_6", false)) {
                val holderLeft = findViewHolderById(6)
                val holderRight = findViewHolderById(44)
                // Uses id 47 when the version is AppVersion.VERSION_GP and id 48 for any other
                // version.
                val holderTop = if (VersionHolder.getInstance().version != AppVersion.VERSION_GP) {
                    findViewHolderById(48)
                } else {
                    findViewHolderById(47)
                }
                // All three holders must exist, and the top holder's bindingAdapterPosition must
                // be exactly two past the left one's. For example, left at 5 and top at 7 passes,
                // while top at 8 skips the step without saving the flag.
                if (holderLeft != null && holderRight != null && holderTop != null
                    && holderTop.bindingAdapterPosition - holderLeft.bindingAdapterPosition == 2) {
                    //是否相连
                    val viewLeft = holderLeft.itemView
                    val viewRight = holderRight.itemView
                    val viewTop = holderTop.itemView
                    // A single box spans all three item views, and computeGuideRect then shifts
                    // its top down and fixes its height.
                    val rect = computeGuideRect(viewLeft, viewRight, viewTop)
                    EditFuncGuideView.show(context, context.getString(R.string.guide_bodysub), rect)
                        .setOnDismiss { proceed(context) }
                    PreferenceStore.edit2().putBoolean("showed_bodysub_ui_guide_8_6", true).apply()
                    EventLogger.logEventPair("save_page", "首次编辑提示_身体_2_触发")
                    return
                }
            }
            proceed(context)
        }
    }

    private fun newBodySubGuide(findViewHolderById: (Int) -> RecyclerView.ViewHolder?):BaseGuideStep{
        return BodySubGuide(findViewHolderById)
    }

    //5
    private class BottomGuide(
        val botView: () -> View?,
        val startSlideShowAnim: (delayId: Int, delay: Long) -> Unit
    ) : BaseGuideStep() {
        /**
         * Needs no view-holder lookup. It passes whatever getBotView returns straight to show,
         * with no computeGuideRect offset.
         */
        override fun run(context: Activity) {
            if (AppVersionHelper.isInstalledAtLeast(10)
                && !PreferenceStore.prefs.getBoolean("showed_bot_ui_guide_8_6", false)) {
                val guideView = EditFuncGuideView.show(context, context.getString(R.string.guide_bot), botView())
                guideView.setOnDismiss { proceed(context) }
                PreferenceStore.edit2().putBoolean("showed_bot_ui_guide_8_6", true).apply()
                // Runs after the flag is saved, alongside the tip, with 8 as delayId and 1000 as
                // delay.
                startSlideShowAnim(8, 1000)
                EventLogger.logEventPair("save_page", "首次编辑提示_底部_1_触发")
                return
            }
            proceed(context)
        }
    }

    private fun newBottomGuide(botView:() -> View?,startSlideShowAnim:(delayId: Int, delay: Long) -> Unit): BaseGuideStep {
        return BottomGuide(botView,startSlideShowAnim)
    }

    //1
    private class BoobHipGuide(val findViewHolderById: (Int) -> RecyclerView.ViewHolder?) : BaseGuideStep() {
        /**
         * The version test is negated here, so the step can only show when isInstalledAtLeast(9)
         * returns false. Its flag key has a different suffix from the main chain's keys.
         */
        override fun run(context: Activity) {
            if (!AppVersionHelper.isInstalledAtLeast(9)
                && !PreferenceStore.prefs.getBoolean("showed_boob_hip_ui_guide_8_5", false)) {
                val holderLeft = findViewHolderById(47)
                val holderRight = findViewHolderById(44)
                // Unlike BodySubGuide, there is no position check here; both holders only need to
                // exist. The event is logged before the tip is shown.
                if (holderLeft != null && holderRight != null) {
                    EventLogger.logEventPair("save_page", "编辑页提示_丰胸美臀_触发")
                    val viewLeft = holderLeft.itemView
                    val viewRight = holderRight.itemView
                    val rect = computeGuideRect(viewLeft, viewRight)
                    EditFuncGuideView.show(context, context.getString(R.string.guide_hipboob), rect)
                        .setOnDismiss { proceed(context) }
                    PreferenceStore.edit2().putBoolean("showed_boob_hip_ui_guide_8_5", true).apply()
                    return
                }
            }
            proceed(context)
        }
    }

    private fun newBoobHipGuide(findViewHolderById: (Int) -> RecyclerView.ViewHolder?): BaseGuideStep {
        return BoobHipGuide(findViewHolderById)
    }

    //2
    private class ReshapeGuide(val findViewHolderById: (Int) -> RecyclerView.ViewHolder?) : BaseGuideStep() {
        override fun run(context: Activity) {
            // Shows only when isInstalledAtLeast(8) returns false and its own flag is unset.
            if (!AppVersionHelper.isInstalledAtLeast(8)
                && !PreferenceStore.prefs.getBoolean("showed_reshape_ui_guide_cnv4_5", false)) {
                val holder = findViewHolderById(24)
                if (holder != null) {
                    EventLogger.logEventPair("save_page", "编辑页提示_重塑_触发")
                    // Passes the item view itself rather than a rect from computeGuideRect, so
                    // this highlight gets none of the top shift or fixed height.
                    EditFuncGuideView.show(context, context.getString(R.string.guide_reshape), holder.itemView)
                        .setOnDismiss { proceed(context) }
                    PreferenceStore.edit2().putBoolean("showed_reshape_ui_guide_cnv4_5", true).apply()
                    return
                }
            }
            proceed(context)
        }
    }

    private fun newReshapeGuide(findViewHolderById: (Int) -> RecyclerView.ViewHolder?): BaseGuideStep {
        return ReshapeGuide(findViewHolderById)
    }

    /**
     * Every step treats a null from findViewHolderById as a reason to skip. onFinish is called
     * through the lambda given to the PopperChain constructor, and startSlideShowAnim is used only
     * by the bottom step.
     */
    interface GuideHost {
        fun findViewHolderById(id: Int): RecyclerView.ViewHolder?
        fun onFinish()
        fun getBotView(): View?
        fun startSlideShowAnim(delayId: Int, delay: Long)
    }

}
