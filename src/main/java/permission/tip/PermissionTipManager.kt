/*
 * Shows at most one permission tip banner per activity class, added on top of the activity's decor
 * view. Each call to show first removes that activity's existing tip. It then skips request codes
 * in dismissedIds, picks the text by permission type, formats the title with the app name, and
 * records the new view.
 */
package permission.tip

import android.app.Activity
import android.view.ViewGroup
import app.permission.PermissionTipView
import app.util7.DensityUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.permission.PermissionHelper

object PermissionTipManager {

    /**
     * Keyed by simple class name, so a second instance of the same activity class replaces the
     * first instance's entry.
     */
    private val tipViews = HashMap<String, PermissionTipView>()

    // 不再显示提示的请求码
    private val dismissedIds = HashSet<Int>()

    fun show(activity: Activity, requestCode: Int, type: String) {
        // Dismissing before the check means a suppressed request code still removes an older tip.
        dismiss(activity)
        if (!isNotDismissed(requestCode)) return

        val permissionView = PermissionTipView(activity)
        fillTipText(permissionView, type)

        val decorView = activity.window.decorView as ViewGroup

        // The banner is full width minus 20dp on each side and sits 26dp below the top of the
        // decor view.
        val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.rightMargin = DensityUtil.dp(20f)
        lp.leftMargin = lp.rightMargin
        lp.topMargin = DensityUtil.dp(26f)
        decorView.addView(permissionView, lp)
        tipViews[getActivityKey(activity)] = permissionView
    }

    fun showForPermissions(activity: Activity, requestCode: Int, permission: Array<String>) {
        show(activity, requestCode, PermissionHelper.getPermissionType(permission))
    }

    fun dismiss(activity: Activity) {
        tipViews.remove(getActivityKey(activity))?.let {
            // The view is detached only when its parent is a ViewGroup. Either way, its map entry
            // has already been removed.
            if (it.parent is ViewGroup) {
                (it.parent as ViewGroup).removeView(it)
            }
        }
    }

    private fun isNotDismissed(requestCode: Int): Boolean = !dismissedIds.contains(requestCode)

    private fun getActivityKey(act: Activity) = act.javaClass.simpleName

    private fun fillTipText(permissionTip: PermissionTipView, permissionType: String) {
        val ctx = permissionTip.context
        val warnMsg: String
        val warnTitle: String

        when (permissionType) {
            "CAMERA" -> {
                warnMsg = ctx.getString(R.string.perm_camera_msg)
                warnTitle = ctx.getString(R.string.perm_need_camera)
            }

            "CAMERA_AUDIO" -> {
                warnMsg = ctx.getString(R.string.perm_camera_audio_msg)
                warnTitle = ctx.getString(R.string.perm_need_camera_audio)
            }

            "PHONE_STATE" -> {
                warnMsg = ctx.getString(R.string.perm_phone_state_msg)
                warnTitle = ctx.getString(R.string.perm_need_phone_state)
            }

            "READ_AND_WRITE" -> {
                warnMsg = ctx.getString(R.string.perm_storage_msg)
                warnTitle = ctx.getString(R.string.perm_need_storage)
            }

            else -> {
                warnMsg = ctx.getString(R.string.perm_storage_msg)
                warnTitle = ctx.getString(R.string.perm_need_storage)
            }
        }

        val appName = ctx.getString(R.string.app_name)
        // warnTitle is used as a format string whose placeholder is filled with the app name.
        val title = String.format(warnTitle, appName)
        permissionTip.setMessage(warnMsg)
        permissionTip.setTitle(title)
    }

}
