/*
 * Stand-in for com.nabinbhandari.android:permissions (not served by Maven Central): the callback
 * that Permissions.check reports to. Only the members the app uses.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public abstract class PermissionHandler {

    /** Every asked permission is granted. */
    public abstract void onGranted();

    /** At least one permission was refused. */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        Log.d("Permissions", "Denied: " + deniedPermissions);
    }
}
