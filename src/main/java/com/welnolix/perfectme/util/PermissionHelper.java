/*
 * One shared, stateless instance does the check, so every call stands alone.
 */
package com.welnolix.perfectme.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Runtime permissions by name: true when all are granted, else they are requested (answer in onRequestPermissionsResult). */
public class PermissionHelper {
    private static final PermissionHelper INSTANCE = new PermissionHelper();

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Stops at the first permission not granted and requests the whole array, including any
     * already granted. An empty array returns true without a request.
     */
    public boolean checkAndRequest(Activity activity, int requestCode, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
