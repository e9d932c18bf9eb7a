/*
 * Requests camera-audio and storage permissions through one multi-permission launcher.
 * PermissionHelper.getRequiredPermissions returns the permissions still missing for a type, and an
 * empty array counts as granted. Storage is requested during init. The shot module thumbnail is
 * reloaded when storage is already granted on resume, or when a result arrives with request code
 * 1.
 */
package com.welnolix.perfectme.camera.module;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.permission.PermissionHelper;

/**
 * 权限模块：集中处理相机和存储权限的请求结果回调。
 */
public class PermissionModule extends BaseCameraModule {

    private final ActivityResultLauncher permissionLauncher;

    public PermissionModule(CameraActivity activity) {
        super(activity);
        // Registered in the constructor because AndroidX requires registerForActivityResult to run
        // before the activity is started; results go to PermissionHelper.handlePermissionResult,
        // not to onPermissionsResult.
        permissionLauncher = this.activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> PermissionHelper.handlePermissionResult(this.activity, result));
    }

    private String[] getPermissions(String type) {
        return PermissionHelper.getRequiredPermissions(activity, type);
    }

    private void resetCameraPanel() {
        // Passes null to the shot module's loadThumbnail.
        activity.getShotModule().loadThumbnail(null);
    }

    @Override
    public void init() {
        super.init();
        requestStoragePermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean hasPermission = hasStoragePermission();
        if (hasPermission) {
            resetCameraPanel();
        }
    }

    public boolean hasAudioPermission() {
        return getPermissions("CAMERA_AUDIO").length == 0;
    }

    public boolean requestAudioPermission() {
        String[] permissions = getPermissions("CAMERA_AUDIO");
        if (permissions.length == 0) {
            return true;
        }
        // False means a request was launched and its result arrives later, so the caller must not
        // proceed yet.
        permissionLauncher.launch(permissions);
        return false;
    }

    public boolean requestStoragePermission() {
        String[] permissions = getPermissions("READ_AND_WRITE");
        if (permissions.length == 0) {
            return true;
        }
        permissionLauncher.launch(permissions);
        return false;
    }

    public boolean hasStoragePermission() {
        return getPermissions("READ_AND_WRITE").length == 0;
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 triggers the thumbnail reload; other codes are ignored.
        if (requestCode == 1) {
            resetCameraPanel();
        }
    }
}
