/*
 * Checks and requests the READ_EXTERNAL_STORAGE permission for an activity and reports the outcome
 * through a PermissionCallback. requestStoragePermission first stores the callback. It then
 * answers at once if the permission is granted. Otherwise it shows a dialog leading to the app's
 * settings page when a rationale is due, or asks the system directly. The activity must pass its
 * permission results to onRequestPermissionsResult for that last path to reach the callback.
 */
package com.welnolix.perfectme.activity.alximageloader;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welnolix.perfectme.R;

public class StoragePermissionHelper {

    /**
     * Kept from the most recent request and used by both the dialog's negative button and
     * onRequestPermissionsResult. Each new request replaces it.
     */
    public PermissionCallback callback = null;

    public void requestStoragePermission(final Activity activity, PermissionCallback callback) {
        this.callback = callback;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 应用没有存储权限，需要在运行时动态请求
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // 如果用户已经拒绝过一次权限，可以显示一条解释说明为什么需要这个权限
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // In this dialog only the negative button reports through the callback. The
                // settings button just opens the app's details page and reports nothing.
                builder.setMessage(activity.getString(R.string.aax))
                        .setPositiveButton(activity.getString(R.string.aco), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // 打开应用程序设置页面
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The "package:" scheme with this app's package name makes the
                                // settings screen open on this app's own details page.
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.ac1), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (callback != null) {
                                    callback.onPermissionDenied();
                                }
                            }
                        })
                        .create()
                        .show();
            } else {
                // Request code 2000; onRequestPermissionsResult below checks it only before
                // reporting a denial, so a result of another request (the camera's) reports none.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        2000);
            }
        } else {
            // When the permission is already granted, the callback runs synchronously, before this
            // method returns.
            if (callback != null) {
                callback.onPermissionGranted();
            }
        }
    }

    /**
     * Grants if any READ_EXTERNAL_STORAGE entry is not denied. Otherwise only a result for
     * request 2000 calls onPermissionDenied, and a null callback throws.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean isPermissionGranted = false;
        int index = 0;
        // permissions and grantResults are matched by index. For example, [CAMERA,
        // READ_EXTERNAL_STORAGE] with [GRANTED, DENIED] does not count as granted. A denial is
        // then reported only if the request code is 2000.
        for (String permission: permissions) {
            if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[index] != PackageManager.PERMISSION_DENIED) {
                isPermissionGranted = true;
            }
            index++;
        }

        if (isPermissionGranted) {
            callback.onPermissionGranted();
        } else if (requestCode == 2000) {
            callback.onPermissionDenied();
        }
    }

    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied();
    }
}
