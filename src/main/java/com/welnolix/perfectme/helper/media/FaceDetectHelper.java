/*
 * Runs one face-detection pass over EditHistory's scaled bitmap and reports at most one outcome
 * per start() to a FaceDetectListener. start() sets state to detecting and picks a FaceDetector2
 * call by mode. The detector's events come back through detectListener, which logs timing buckets
 * and forwards to notifySuccess or notifyFailure. Both notify methods act only while state is 0,
 * so a later cancel() or a second detector event is ignored once a result has been delivered.
 */
package com.welnolix.perfectme.helper.media;

import analytics.events.EventLogger;
import app.blur.FaceDetector2;

import com.welnolix.perfectme.data.EditHistory;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectHelper {
    /**
     * Modes 1, 3, 4 and 5 start a detector; any other value fails at once in start().
     */
    private int mode = 0;

    private FaceDetectListener callback;
    private final FaceDetector2.FaceDetectListener detectListener
            = new FaceDetector2.FaceDetectListener() {
        // Set in onStart; onDetected measures elapsed time from it.
        long startTime;

        @Override
        public void onStart() {
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void onFailure() {
            FaceDetectHelper.this.notifyFailure();
        }

        @Override
        public void onDetected(List list) {
            EventLogger.logResourceUseKeyValue("选图_识别人脸_成功", "otherpages");
            long diff = System.currentTimeMillis() - this.startTime;
            // Elapsed time falls into exactly one bucket: under 2 s, 2 to 4 s, 4 to 6 s, 6 to 10
            // s, or 10 s and above. For example, 4500 ms logs the 4 to 6 s event.
            if (diff < 2000) {
                EventLogger.logResourceUseKeyValue("选图_识别人脸_2秒内", "otherpages");
            } else if (diff < 4000) {
                EventLogger.logResourceUseKeyValue("选图_识别人脸_2到4秒", "otherpages");
            } else if (diff < 6000) {
                EventLogger.logResourceUseKeyValue("选图_识别人脸_4到6秒", "otherpages");
            } else if (diff < 10000) {
                EventLogger.logResourceUseKeyValue("选图_识别人脸_6到10秒", "otherpages");
            } else {
                EventLogger.logResourceUseKeyValue("选图_识别人脸_10秒以上", "otherpages");
            }
            FaceDetectHelper.this.notifySuccess(list);
        }
    };

    // -1 idle, 0 detecting, 1 succeeded, 2 failed
    public volatile int state = -1;

    public FaceDetectHelper(int mode) {
        this.mode = mode;
    }

    /**
     * Mode 3 passes 2 with tasks 8 and 9, mode 4 passes 3 with no tasks, mode 5 passes 2 with
     * tasks 8 and 7, and every other mode passes 1 with no tasks.
     */
    private FaceDetector2.DetectOptions buildOptions() {
        List faceTasks = new ArrayList();
        int minFaces = 2;
        if (this.mode == 3) {
            faceTasks.add(8);
            faceTasks.add(9);
        } else if (this.mode == 4) {
            minFaces = 3;
        } else if (this.mode == 5) {
            faceTasks.add(8);
            faceTasks.add(7);
        } else {
            minFaces = 1;
        }
        return new FaceDetector2.DetectOptions(minFaces, faceTasks);
    }

    /**
     * Stops a running detection and reports failure. When state is -1, 1 or 2, notifyFailure does
     * nothing, so calling this after a result has no effect.
     */
    public void cancel() {
        if (this.state == 0) {
            FaceDetector2.cancelAll();
        }
        this.notifyFailure();
    }

    private void notifyFailure() {
        // The state check makes the first result win: each start() delivers at most one callback,
        // and the callback must already be set.
        if (this.state == 0) {
            this.state = 2;
            this.callback.onFailure();
        }
    }

    private void notifySuccess(List list) {
        if (this.state == 0) {
            this.state = 1;
            this.callback.onSuccess(list);
        }
    }

    public void setCallback(FaceDetectListener callback) {
        this.callback = callback;
    }

    /**
     * Call setCallback first, because an unsupported mode calls notifyFailure synchronously, which
     * invokes the callback before start() returns.
     */
    public void start() {
        this.state = 0;
        if (this.mode == 1) {
            startDetectDefault();
        } else if (this.mode == 3) {
            startDetectMedium();
        } else if (this.mode == 4) {
            startDetectFast();
        } else if (this.mode == 5) {
            startDetectSlow();
        } else {
            notifyFailure();
        }
    }

    private void startDetectDefault() {
        EventLogger.logResourceUseKeyValue("选图_识别人脸", "otherpages");
        FaceDetector2.detectFaces(
                EditHistory.getInstance().getScaledBitmap(),
                detectListener, buildOptions());
    }

    /**
     * Modes 3, 4 and 5 all call detectFacesFast with false as the last argument; they differ only
     * in the options buildOptions returns.
     */
    private void startDetectSlow() {
        EventLogger.logResourceUseKeyValue("选图_识别人脸", "otherpages");
        FaceDetector2.detectFacesFast(
                EditHistory.getInstance().getScaledBitmap(),
                detectListener, buildOptions(), false);
    }

    private void startDetectMedium() {
        EventLogger.logResourceUseKeyValue("选图_识别人脸", "otherpages");
        FaceDetector2.detectFacesFast(
                EditHistory.getInstance().getScaledBitmap(),
                detectListener, buildOptions(), false);
    }

    private void startDetectFast() {
        EventLogger.logResourceUseKeyValue("选图_识别人脸", "otherpages");
        FaceDetector2.detectFacesFast(
                EditHistory.getInstance().getScaledBitmap(),
                detectListener, buildOptions(), false);
    }

    public interface FaceDetectListener {
        void onSuccess(List list);

        void onFailure();
    }
}
