package com.welnolix.perfectme.face.engine;

import app.blur.FaceDetector2;

/** The face detection engine as the face screens release it when they close. */
public final class DetectEngine {

    private DetectEngine() {
    }

    /** Drops the detections still queued, so none reports to a closed screen. */
    public static void release() {
        // Called when a face screen closes.
        FaceDetector2.cancelAll();
    }
}
