/*
 * Stand-in for com.nabinbhandari.android:permissions (not served by Maven Central): checks the
 * permissions through the Android API, asks for the missing ones through the activity's result
 * registry, and reports to the handler. Only the members the app uses.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class Permissions {
    private static final AtomicInteger nextKey = new AtomicInteger();

    /** Options of the dialogs the library shows; none are used here. */
    public static class Options {
    }

    /**
     * The rationale and options are ignored; the library shows the rationale in a dialog.
     */
    public static void check(Context context, String[] permissions, String rationale,
                             Options options, PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        // A context that is not a ComponentActivity is reported denied without asking, while the
        // library asks through its own activity.
        if (!(context instanceof ComponentActivity)) {
            handler.onDenied(context, missing);
            return;
        }
        ComponentActivity activity = (ComponentActivity) context;
        AtomicReference<ActivityResultLauncher<String[]>> ref = new AtomicReference<>();
        ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry().register(
                "nabinbhandari_permissions_" + nextKey.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    ref.get().unregister();
                    ArrayList<String> denied = new ArrayList<>();
                    for (String permission : missing) {
                        if (!Boolean.TRUE.equals(result.get(permission))) {
                            denied.add(permission);
                        }
                    }
                    if (denied.isEmpty()) {
                        handler.onGranted();
                    } else {
                        handler.onDenied(context, denied);
                    }
                });
        ref.set(launcher);
        launcher.launch(missing.toArray(new String[0]));
    }
}
