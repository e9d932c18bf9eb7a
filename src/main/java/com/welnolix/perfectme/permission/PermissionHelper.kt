/*
 * Maps business permission categories ("PHONE_STATE", "CAMERA_AUDIO", "READ_AND_WRITE", "CAMERA")
 * to PermissionType objects, and uses them to find the missing system permissions and to read
 * request results. initCompatDelegate wraps ActivityCompat's existing permission delegate once, so
 * a tip appears before each permission request. getRequiredPermissions and isPermissionGranted
 * both trigger that setup. handlePermissionResult records in preferences which categories were
 * denied without a rationale. On a later such denial it shows a dialog that leads to app settings.
 * The tip is dismissed either when no settings dialog appears or when that dialog closes.
 */
package com.welnolix.perfectme.permission

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import androidx.core.app.ActivityCompat
import com.welnolix.perfectme.R
import com.welnolix.perfectme.dialog.AskDialog
import permission.tip.PermissionTipManager
import permission.CameraAudioPermission
import permission.CameraPermission
import permission.PermissionType
import permission.PhoneStatePermission
import permission.StoragePermission
import util.AppSettingsLauncher
import app.util6.Assertions
import app.util6.PreferenceStore
import java.util.Arrays

/**
 * 权限工具类。
 */
object PermissionHelper {

    /**
     * Set after the first install, so later calls keep the wrapper instead of wrapping it again.
     */
    private var initialized = false

    /**
     * 获取指定权限类别对应的系统权限数组。
     *
     * @param activity 当前页面
     * @param type 业务权限类别
     * @return 具体传给系统权限请求的权限字符串
     */
    @JvmStatic
    fun getRequiredPermissions(activity: Activity, vararg type: String?): Array<String> {
        // With no categories given, the result is empty and the delegate is not installed.
        if (type.size == 0) {
            return arrayOf<String>()
        }

        initCompatDelegate()
        // Missing arrays are concatenated in argument order without removing duplicates. For
        // example, ("CAMERA", "READ_AND_WRITE") gives camera's missing permissions followed by
        // storage's.
        return toPermissionTypes(*type)
            .map { it.getMissingPermissions(activity) }
            .reduceOrNull { acc, permissions -> acc + permissions }
            ?: arrayOf<String>()
    }

    /**
     * 将字符串类型的权限类别转为 PermissionType 列表
     */
    private fun toPermissionTypes(
        vararg type: String?
    ): List<PermissionType> {
        return buildList<PermissionType> {
            for (permissionType in type) {
                // Any unrecognised string, including null, throws, so callers must pass only the
                // four known categories.
                when (permissionType) {
                    "PHONE_STATE" -> add(PhoneStatePermission)
                    "CAMERA_AUDIO" -> add(CameraAudioPermission)
                    "READ_AND_WRITE" -> add(StoragePermission)
                    "CAMERA" -> add(CameraPermission)
                    else -> throw RuntimeException("未知类型  $permissionType")
                }
            }
        }
    }

    private fun deniedSettingKey(permission: String?): String {
        // Despite the parameter name, callers pass a category, so the key looks like
        // "permission_denied_to_setting_CAMERA".
        return "permission_denied_to_setting_$permission"
    }

    /**
     * 处理系统权限申请结果。
     *
     * 这里按真正请求过的系统权限来判断是否需要进入设置引导。
     */
    @JvmStatic
    fun handlePermissionResult(activity: Activity, result: Map<String, Boolean>): Boolean {
        if (result.isEmpty()) {
            return true
        }

        var granted = true
        val deniedTypes = ArrayList<String?>()
        var handled = true

        // The requested system permissions are mapped back to categories, and each category's
        // current missing state is re-checked; the Boolean values in result are not read.
        for (key in PermissionType.fromPermissions(result.keys)) {
            val type = key
            val permissions = type.getMissingPermissions(activity)
            val typeGranted = permissions.isEmpty()
            granted = granted && typeGranted
            if (!typeGranted) {
                for (permission in permissions) {
                    // After a request, a missing permission with no rationale is treated as a
                    // lasting denial, so the category is recorded once and the inner loop stops.
                    if (!shouldShowRationale(activity, permission)) {
                        deniedTypes.add(type.type)
                        break
                    }
                }
            }
        }

        // Only the first denied category can get the dialog, and only if it was already marked
        // before this result. So the first lasting denial just marks it, and a later one shows the
        // settings guidance.
        val denied = deniedTypes.firstOrNull()
        if (denied != null) {
            if (wasDeniedToSetting(denied)) {
                showDeniedDialog(activity, denied)
                handled = false
            }
        }

        // Marking after the check matters: in the reverse order, the dialog would appear on the
        // very first denial.
        for (permission in deniedTypes) {
            markDeniedToSetting(permission)
        }

        // 没有弹出设置引导时，取消现有的提示
        if (handled) {
            PermissionTipManager.dismiss(activity)
        }

        // True only if no category has anything missing; an empty result already returned true
        // above.
        return granted
    }

    /**
     * 判断多个业务权限是否同时已经授权。
     */
    @JvmStatic
    fun isPermissionGranted(activity: Activity, vararg type: String): Boolean {
        initCompatDelegate()

        // A null reduction, which happens when no types are given, also counts as granted, because
        // isNullOrEmpty is true for null.
        return toPermissionTypes(*type)
            .map { it.getMissingPermissions(activity) }
            .reduceOrNull { acc, permissions -> acc + permissions }
            .isNullOrEmpty()
    }

    private fun wasDeniedToSetting(permission: String?): Boolean {
        return PreferenceStore.getPrefs().getBoolean(deniedSettingKey(permission), false)
    }

    private fun markDeniedToSetting(permission: String?) {
        PreferenceStore.edit2().putBoolean(deniedSettingKey(permission), true).apply()
    }

    private fun shouldShowRationale(activity: Activity, permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    /**
     * Confirm opens the app settings page; cancel does nothing here, because closing is handled by
     * the dismiss listener.
     */
    private class SettingsDialogListener(private val activity: Activity) : AskDialog.AskListener {
        override fun onConfirm() {
            AppSettingsLauncher.openAppSettings(activity)
        }

        override fun onCancel() {

        }
    }

    fun showDeniedDialog(activity: Activity?, permission: String?) {
        // A null activity shows nothing.
        if ((activity != null)) {
            val appName = activity.getString(R.string.app_name)
            val content: String
            // Categories without their own text fall back to the storage message.
            when (permission) {
                "PHONE_STATE" -> content = activity.getString(R.string.permission_set_content_phone, appName)
                "CAMERA_AUDIO" -> content = activity.getString(R.string.permission_setting_content_video, appName)
                "READ_AND_WRITE" -> content = activity.getString(R.string.permission_setting_content, appName)
                "CAMERA" -> content = activity.getString(
                    R.string.permission_setting_content_camera,
                    appName
                )

                else -> content = activity.getString(R.string.permission_setting_content, appName)
            }

            val dialog = AskDialog(activity, SettingsDialogListener(activity))
                .setSubtitle(R.string.permission_grant_setting)
                .setContent(content)
                .setConfirmText(R.string.permission_setting_confirm)
            dialog.setTitle(R.string.permission_setting_title)
            dialog.setOnDismissListener { di -> onSettingsDialogDismissed(activity, di) }
            dialog.show()
        }
    }

    private fun onSettingsDialogDismissed(activity: Activity, di: DialogInterface?) {
        // 无论点击确定还是取消，弹框关闭时都取消提示
        PermissionTipManager.dismiss(activity)
    }

    fun initCompatDelegate() {
        if (initialized) {
            return
        }

        // The previous delegate is captured before it is replaced, so both callbacks can forward
        // to it.
        val originalDelegate = ActivityCompat.getPermissionCompatDelegate()

        ActivityCompat.setPermissionCompatDelegate(object : ActivityCompat.PermissionCompatDelegate {
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                // With no previous delegate this returns false, which lets ActivityCompat fall
                // back to its default handling.
                return originalDelegate?.onActivityResult(activity, requestCode, resultCode, data) ?: false
            }

            override fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int): Boolean {
                // The tip is shown for every request before forwarding, so it appears even though
                // the request itself is not changed.
                PermissionTipManager.showForPermissions(activity, requestCode, permissions)

                return originalDelegate?.requestPermissions(activity, permissions, requestCode) ?: false
            }
        })

        initialized = true
    }

    fun getPermissionType(permissions: Array<String>): String {
        // The first matching category wins. If none matches, an assertion reports the permissions
        // and "READ_AND_WRITE" is returned.
        val permissionType: PermissionType? = PermissionType
            .fromPermissions(permissions.asList()).firstOrNull()
        permissionType?.type?.let { return it }
        Assertions.assertTrueMsg(
            false,
            RuntimeException("未知权限类型：" + Arrays.toString(permissions))
        )
        return "READ_AND_WRITE"
    }

    /**
     * These compare against API 33 (TIRAMISU) and API 34 (UPSIDE_DOWN_CAKE), and are evaluated on
     * every read.
     */
    val isAndroid13OrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    val isAndroid14OrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
}
