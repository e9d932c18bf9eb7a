/*
 * Chooses which storage or media permissions apply, based on the Android version reported by
 * PermissionHelper. Below 13 these are the legacy read and write storage permissions, from 13 the
 * image and video media permissions, and from 14 also the user-selected visual media permission.
 * getStoragePermissions and the missing list in getMissingPermissions use the same version choice.
 * containsPermission accepts the legacy strings on every version and the newer strings only on
 * versions that have them.
 */
package permission

import android.Manifest
import android.app.Activity
import android.content.Context
import com.welnolix.perfectme.permission.PermissionHelper

object StoragePermission : PermissionType("READ_AND_WRITE") {
    private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private val mediaImagePermissions = arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO
    )

    private val visualSelectedPermissions = arrayOf(
        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
    )

    /**
     * For example, on Android 14 this returns three strings: the two media permissions plus the
     * user-selected one.
     */
    @JvmStatic
    fun getStoragePermissions(): Array<String> {
        val permissionHelper =
            PermissionHelper
        return when {
            permissionHelper.isAndroid14OrLater -> {
                mediaImagePermissions + visualSelectedPermissions
            }

            permissionHelper.isAndroid13OrLater -> {
                mediaImagePermissions
            }

            else -> {
                storagePermissions
            }
        }
    }

    /**
     * True only on Android 14 or later when the user-selected grant is present but the two full
     * media permissions are not both granted.
     */
    @JvmStatic
    fun isVisualSelectedOnly(context: Context): Boolean {
        val permissionHelper =
            PermissionHelper
        if (!permissionHelper.isAndroid14OrLater) {
            return false
        }
        val hasFullAccess = allGranted(mediaImagePermissions, context)
        return !hasFullAccess && allGranted(visualSelectedPermissions, context)
    }

    override fun getMissingPermissions(activity: Activity): Array<String> {
        val permissionHelper =
            PermissionHelper

        // A user-selected grant on 14 or later counts as access on its own, so a user who picked
        // only some photos gets an empty missing list.
        val hasFullAccess = (permissionHelper.isAndroid13OrLater &&
                allGranted(mediaImagePermissions, activity)) ||
                (permissionHelper.isAndroid14OrLater &&
                        allGranted(visualSelectedPermissions, activity))

        // Media access (full or user-selected) or legacy storage access counts as granted
        val allGranted = hasFullAccess || allGranted(storagePermissions, activity)
        // When access is missing, the whole version-specific set is returned, not just the
        // ungranted strings; for example, both media permissions on 13 even if one is already
        // granted.
        return if (allGranted) {
            emptyArray()
        } else {
            when {
                permissionHelper.isAndroid14OrLater -> {
                    mediaImagePermissions + visualSelectedPermissions
                }
                permissionHelper.isAndroid13OrLater -> {
                    mediaImagePermissions
                }
                else -> {
                    storagePermissions
                }
            }
        }
    }

    /**
     * Legacy storage strings match on every version, so fromPermissions maps them to this group
     * even on 13 or later.
     */
    fun containsPermission(permission: String): Boolean {
        val permissionHelper =
            PermissionHelper
        return permission in storagePermissions ||
                (permissionHelper.isAndroid13OrLater && permission in mediaImagePermissions) ||
                (permissionHelper.isAndroid14OrLater && permission in visualSelectedPermissions)
    }
}
