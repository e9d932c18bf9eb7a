/*
 * Gates two RedactActivity actions behind external storage read and write permission. When both
 * are granted the action runs at once; otherwise the system dialog is requested and the result
 * handler runs the action later. Request code 2 stands for save and 3 for backToPhoto, and the
 * result method uses that code to pick the action.
 */
package com.welnolix.video.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissions {
    /**
     * Both arrays list the same two permissions; each request checks and asks for its own array.
     */
    private static final String[] accessPermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] savePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestStorageAccess(@NonNull RedactActivity redactActivity) {
        if (PermissionUtils.hasSelfPermissions(redactActivity, accessPermissions)) {
            redactActivity.save();
        } else {
            // Request code 2 must match the branch in onStoragePermissionResult that calls save.
            ActivityCompat.requestPermissions(redactActivity, accessPermissions, 2);
        }
    }

    static void requestStorageSave(@NonNull RedactActivity redactActivity) {
        if (PermissionUtils.hasSelfPermissions(redactActivity, savePermissions)) {
            redactActivity.backToPhoto();
        } else {
            ActivityCompat.requestPermissions(redactActivity, savePermissions, 3);
        }
    }

    /**
     * Acts only when verifyPermissions accepts the grant results; a denial or any other request
     * code leaves the activity as it is.
     */
    static void onStoragePermissionResult(@NonNull RedactActivity redactActivity, int requestCode, int[] grantResults) {
        if (requestCode == 2) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                redactActivity.save();
            }
        } else if (requestCode == 3) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                redactActivity.backToPhoto();
            }
        }
    }
}
