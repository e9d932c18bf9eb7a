/*
 * Gates the album screen's data loading and camera capture behind runtime permissions. Each
 * WithPermissionCheck method runs its action at once when b_2.a returns true for the target and
 * permission list; otherwise it asks the system, using a request code. These actions only run
 * after a request if the activity passes its onRequestPermissionsResult into this class. That
 * method matches the code and, when b_2.a returns true for the grant results, runs the waiting
 * action.
 */
package com.welnolix.photo.activity;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.welnolix.photo.model.MediaType;

import h.a.a_2;
import h.a.b_2;

import java.lang.ref.WeakReference;

final class PhotoListActivityPermissionsDispatcher {

    /**
     * Request codes 0 and 1 tell the two permission results apart in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOADDATA = 0;

    private static final int REQUEST_TAKEPICTURE = 1;

    private static final String[] PERMISSION_LOADDATA = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Camera capture asks for camera plus external storage write and read, a larger set than data
     * loading needs.
     */
    private static final String[] PERMISSION_TAKEPICTURE = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Holds at most one waiting camera request. A second request made before the result arrives
     * replaces the first.
     */
    private static a_2 PENDING_TAKEPICTURE;

    private PhotoListActivityPermissionsDispatcher() {
    }

    static void loadDataWithPermissionCheck(@NonNull PhotoListActivity target) {
        if (b_2.a(target, PERMISSION_LOADDATA)) {
            target.loadData();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LOADDATA, REQUEST_LOADDATA);
        }
    }

    /**
     * The load branch calls loadData directly because that action takes no argument. The camera
     * branch needs the stored object to recover mediaType. Unknown codes are ignored.
     */
    static void onRequestPermissionsResult(@NonNull PhotoListActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOADDATA:
                if (b_2.a(grantResults)) {
                    target.loadData();
                }
                break;
            case REQUEST_TAKEPICTURE:
                if (b_2.a(grantResults)) {
                    if (PENDING_TAKEPICTURE != null) {
                        PENDING_TAKEPICTURE.grant();
                    }
                }
                // Cleared whether or not the grant passed, so a denied result drops the waiting
                // request.
                PENDING_TAKEPICTURE = null;
                break;
            default:
                break;
        }
    }

    static void takePictureWithPermissionCheck(@NonNull PhotoListActivity target, MediaType mediaType) {
        if (b_2.a(target, PERMISSION_TAKEPICTURE)) {
            target.takePicture(mediaType);
        } else {
            // mediaType is captured here so the same value reaches takePicture after the grant.
            PENDING_TAKEPICTURE = new PhotoListActivityTakePicturePermissionRequest(target, mediaType);
            ActivityCompat.requestPermissions(target, PERMISSION_TAKEPICTURE, REQUEST_TAKEPICTURE);
        }
    }

    private static final class PhotoListActivityTakePicturePermissionRequest implements a_2 {
        /**
         * Held weakly so the static field does not keep the activity reachable. grant and proceed
         * do nothing once the activity has been collected.
         */
        private final WeakReference<PhotoListActivity> weakTarget;

        private final MediaType mediaType;

        private PhotoListActivityTakePicturePermissionRequest(@NonNull PhotoListActivity target, MediaType media) {
            this.weakTarget = new WeakReference<>(target);
            this.mediaType = media;
        }

        @Override
        public void grant() {
            PhotoListActivity target = weakTarget.get();
            if (target == null) return;
            target.takePicture(mediaType);
        }

        /**
         * Sends the same camera request again with code 1, so its answer goes through the same
         * branch of onRequestPermissionsResult.
         */
        public void proceed() {
            PhotoListActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_TAKEPICTURE, REQUEST_TAKEPICTURE);
        }

        public void cancel() {
        }
    }
}
