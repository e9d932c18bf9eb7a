/*
 * Wraps READ_PHONE_STATE: the permission is reported missing until it is granted, and
 * fromPermissions can map that string back to this group.
 */
package permission

import android.Manifest
import android.app.Activity

object PhoneStatePermission : PermissionType("PHONE_STATE") {
    private val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE)

    override fun getMissingPermissions(activity: Activity): Array<String> {
        return if (allGranted(permissions, activity)) emptyArray() else (permissions)
    }

    fun containsPermission(permission: String): Boolean {
        return permissions.contains(permission)
    }
}
