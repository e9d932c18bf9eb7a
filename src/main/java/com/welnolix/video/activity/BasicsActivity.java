package com.welnolix.video.activity;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

import app.attribute.DensityHelper;
import app.util2.WindowInsetsHelper;
import butterknife.Unbinder;
import permission.StoragePermission;

import com.welnolix.perfectme.permission.PermissionHelper;

/**
 * Base of most screens: status bar style, density of the resources, front state, ButterKnife
 * unbinding and the runtime permission checks that open the album or the camera.
 */
public abstract class BasicsActivity extends AppCompatActivity {

    /** True between onResume and onPause. */
    protected boolean isFront;
    protected boolean isEditActivity;
    public int videoWidth;
    public int videoHeight;
    /**
     * Null unless a subclass binds with ButterKnife; onDestroy unbinds it only when set, and only
     * once.
     */
    protected Unbinder unbinder;

    /**
     * Callbacks of the one permission request in flight. A new request overwrites them, so only
     * the latest request's callbacks run.
     */
    private Runnable pendingGranted;
    private Runnable pendingDenied;

    // Registered at construction: launchers must be registered before the activity starts.
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needTransparentStatusBar()) {
            WindowInsetsHelper.applyStatusBarStyle(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public Resources getResources() {
        // Screens that ask for compat resources are laid out on the fixed design width; the others
        // keep the device density.
        if (needCompatResource()) {
            // Runs on every resource lookup, so needCompatResource should stay cheap and give the
            // same answer for the life of a screen.
            return DensityHelper.adaptWidthDensity(super.getResources(), getApplication());
        }
        return DensityHelper.restoreDensity(super.getResources(), getApplication());
    }

    protected boolean needTransparentStatusBar() {
        return true;
    }

    protected boolean needCompatResource() {
        return false;
    }

    /**
     * Late callbacks, such as a banner result, check this before touching the screen.
     */
    public boolean isDestroyedOrFinishing() {
        return isDestroyed() || isFinishing();
    }

    public void checkReadPermission(Runnable granted) {
        checkReadPermission(null, granted);
    }

    /**
     * When nothing is missing, granted runs at once and no dialog shows. Denied runs only after a
     * request is refused; null means a refusal does nothing.
     */
    public void checkReadPermission(Runnable denied, Runnable granted) {
        checkPermission("READ_AND_WRITE", denied, granted);
    }

    public void checkCameraPermission(Runnable granted) {
        checkPermission("CAMERA", null, granted);
    }

    /**
     * Asks for the storage permissions again even when partial access is granted (the user picks
     * more photos), then runs the callback whatever the answer.
     */
    public void requestConfirmedStoragePermission(Runnable callback) {
        pendingGranted = callback;
        pendingDenied = callback;
        PermissionHelper.INSTANCE.initCompatDelegate();
        permissionLauncher.launch(StoragePermission.INSTANCE.getStoragePermissions());
    }

    private void checkPermission(String type, Runnable denied, Runnable granted) {
        String[] missing = PermissionHelper.INSTANCE.getRequiredPermissions(this, type);
        // Nothing missing: granted runs on the calling thread, and denied is never run on this
        // path.
        if (missing.length == 0) {
            if (granted != null) granted.run();
            return;
        }
        pendingGranted = granted;
        pendingDenied = denied;
        permissionLauncher.launch(missing);
    }

    private void onPermissionsResult(Map<String, Boolean> result) {
        // Both callbacks are taken and cleared before either runs. A callback that starts a new
        // request then keeps its new callbacks, and a second result can't run them again.
        Runnable granted = pendingGranted;
        Runnable denied = pendingDenied;
        pendingGranted = null;
        pendingDenied = null;
        // handlePermissionResult decides whether the answer counts as granted.
        if (PermissionHelper.INSTANCE.handlePermissionResult(this, result)) {
            if (granted != null) granted.run();
        } else if (denied != null) {
            denied.run();
        }
    }
}
