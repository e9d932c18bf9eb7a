/*
 * Reports the camera and microphone permissions as missing together: both strings are returned
 * whenever either one has not been granted.
 */
package permission

import android.Manifest
import android.app.Activity

object CameraAudioPermission : PermissionType("CAMERA_AUDIO") {
    private val permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )

    override fun getMissingPermissions(activity: Activity): Array<String> {
        return if (allGranted(permissions, activity)) emptyArray() else (permissions)
    }
}
