/*
 * Describes the camera permission, which is reported missing until it is granted, and lets
 * fromPermissions recognise the camera permission string.
 */
package permission

import android.Manifest
import android.app.Activity

object CameraPermission : PermissionType("CAMERA") {
    private val permissions = arrayOf(Manifest.permission.CAMERA)

    override fun getMissingPermissions(activity: Activity): Array<String> {
        return if (allGranted(permissions, activity)) emptyArray() else permissions
    }

    fun containsPermission(permission: String): Boolean {
        return permissions.contains(permission)
    }
}
