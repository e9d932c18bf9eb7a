// Stand-in for the Alibaba MNNKit face detection SDK, which is not served: a detection engine is
// not rebuilt here. The detector is created at once and
// finds no face: inference returns an empty report list.
package com.alibaba.android.mnnkit.actor;

import android.content.Context;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNCVImageFormat;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

public class FaceDetector extends MNNKitBaseActor {

    public enum FaceDetectMode {
        MOBILE_DETECT_MODE_VIDEO,
        MOBILE_DETECT_MODE_IMAGE
    }

    public static class FaceDetectorCreateConfig {
        public FaceDetectMode mode = FaceDetectMode.MOBILE_DETECT_MODE_VIDEO;
    }

    private FaceDetector() {
    }

    public static void createInstanceAsync(Context context, FaceDetectorCreateConfig config,
                                           InstanceCreatedListener listener) {
        listener.onSucceeded(new FaceDetector());
    }

    public FaceDetectionReport[] inference(byte[] data, int width, int height, MNNCVImageFormat format,
                                           long detectConfig, int inAngle, int outAngle, MNNFlipType flipType) {
        return new FaceDetectionReport[0];
    }
}
