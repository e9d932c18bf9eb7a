/*
 * Base for permission groups: each subclass lists its Android permission strings, checks them
 * through allGranted (which uses ContextCompat), and reports which ones still need requesting. The
 * companion object maps raw permission strings back to their groups.
 */
package permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

abstract class PermissionType(val type: String) {
    protected fun allGranted(permissions: Array<String>, context: Context): Boolean {
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    abstract fun getMissingPermissions(activity: Activity): Array<String>

    companion object {
        // Each group appears at most once, however many of its strings are passed in, and groups
        // stay in the order they were first matched. Strings that no checked group claims are
        // ignored.
        fun fromPermissions(permissions: Collection<String>): List<PermissionType> {
            return mutableSetOf<PermissionType>().apply {
                for (permission in permissions) {
                    if (StoragePermission.containsPermission(permission)) {
                        add(StoragePermission)
                    } else if (CameraPermission.containsPermission(permission)) {
                        add(CameraPermission)
                    } else if (PhoneStatePermission.containsPermission(permission)) {
                        add(PhoneStatePermission)
                    }
                }
            }.toList()
        }
    }
}
