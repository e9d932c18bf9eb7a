/*
 * Chooses how to open the remove feature and tracks users who never get the new flow.
 * enterRemoveFlow picks one of three routes: if the data file is already present it opens
 * GLRemoveActivity; otherwise, if the dialog condition holds, it shows a MessageDialog tied to
 * that same data file; otherwise it opens GLOriRemoveActivity. Closing the dialog calls
 * startRemoveActivity, which checks hasRemoveData again. So if the data is still missing when the
 * dialog closes, nothing opens. The same dialog condition also decides whether
 * trackLegacyRemoveUsers logs anything.
 */
package com.welnolix.perfectme.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import analytics.events.EventLogger
import app.util2.DeviceTier
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.gledit.GLOriRemoveActivity
import com.welnolix.perfectme.activity.gledit.GLRemoveActivity
import com.welnolix.perfectme.dialog.MessageDialog
import app.util6.PreferenceStore
import drametro.SegmentDownloader
import version.AppVersionHelper

/**
 * 功能的入口管理类，进过类，需要走的 Activity 管理类
 */
object RemoveFlowManager {

    private fun canUseRemoveFeature(): Boolean {
        // True only on a high-end device where video is not supported.
        return DeviceTier.isHighEndDevice() && !DeviceLevelManager.isVideoSupported()
    }

    private fun showRemoveDialog(context: Context) {
        val dialog: MessageDialog = MessageDialog(context, "cac36801c62e8f18.dat")
        dialog.setTitleText(context.getString(R.string.remove_dialog))
        dialog.setImageResId(R.mipmap.img_remove_discover)
        // Dismissal goes back through startRemoveActivity, so the new page opens only if the data
        // has arrived by then.
        dialog.setDismissCallback { openRemoveFromDialog(context) }
        dialog.show()
    }

    private fun openRemoveFromDialog(context: Context) {
        startRemoveActivity(context)
    }

    private fun openOriginalRemoveActivity(context: Context) {
        context.startActivity(Intent(context, GLOriRemoveActivity::class.java))
    }

    fun enterRemoveFlow(activity: Activity) {
        if (hasRemoveData()) {
            startRemoveActivity(activity)
        } else if (shouldShowRemoveDialog()) {
            showRemoveDialog(activity)
        } else {
            openOriginalRemoveActivity(activity)
        }
    }

    fun shouldShowRemoveDialog(): Boolean {
        // Either condition alone is enough to use the dialog path instead of the original page.
        return AppVersionHelper.isInstalledAtLeast(9) || this.canUseRemoveFeature()
    }

    fun hasRemoveData(): Boolean {
        // The data counts as present if the segment exists or is cached.
        return SegmentDownloader.segmentExists("cac36801c62e8f18.dat") || SegmentDownloader.isCached("cac36801c62e8f18.dat")
    }

    fun trackLegacyRemoveUsers() {
        if (!shouldShowRemoveDialog()) {
            // The event is logged only while this stored flag is false, and only for users who are
            // not shown the dialog.
            val has: Boolean = PreferenceStore.getPrefs().getBoolean("has_remove_before_8_5", false)
            if (!has) {
                EventLogger.logEventPair("save_page", "消除笔_旧版本_人数")
                PreferenceStore.edit2().putBoolean("has_remove_before_8_5", true)
            }
        }
    }

    fun startRemoveActivity(context: Context) {
        // This guard keeps GLRemoveActivity from starting without its data, whichever caller
        // reaches it.
        if (!hasRemoveData()) {
            return
        }
        context.startActivity(Intent(context, GLRemoveActivity::class.java))
    }
}
