// Stand-in for the Alibaba MNNKit face detection SDK, which is not served: a detection engine is
// not rebuilt here. The detector is created at once, and inference finds at most one face by a
// plain skin-colour rule (the classic RGB rule R>95, G>40, B>20, R>G, R>B, R-min(G,B)>15, on the
// channels in the byte order the format names): when skin-toned pixels cover at least 2% of the
// picture, their bounding box is the face,
// and the 106 key points are laid out on a fixed face template inside it (jaw, brows, nose, eyes,
// lips, pupils, in the SDK's 106-point order). A picture without skin tones has no face.
package com.alibaba.android.mnnkit.actor;

import android.content.Context;
import android.graphics.Rect;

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
        int step = format == MNNCVImageFormat.GRAY ? 1 : format == MNNCVImageFormat.RGB || format == MNNCVImageFormat.BGR ? 3 : 4;
        boolean bgr = format == MNNCVImageFormat.BGR || format == MNNCVImageFormat.BGRA;
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height && step > 1; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * step;
                int r = data[i + (bgr ? 2 : 0)] & 0xFF, g = data[i + 1] & 0xFF, b = data[i + (bgr ? 0 : 2)] & 0xFF;
                if (skin(r, g, b)) {
                    count++;
                    left = Math.min(left, x); top = Math.min(top, y); right = Math.max(right, x); bottom = Math.max(bottom, y);
                }
            }
        }
        if (count == 0 || count < width * height / 50) {
            return new FaceDetectionReport[0];
        }
        FaceDetectionReport report = new FaceDetectionReport();
        report.rect = new Rect(left, top, right + 1, bottom + 1);
        float[] k = new float[212];
        arc(k, 0, 33, 0.5f, 0.35f, 0.5f, 0.65f, 180, 0);        // jaw, left temple round the chin
        arc(k, 33, 5, 0.28f, 0.32f, 0.13f, 0.04f, 180, 360);    // left brow, top
        arc(k, 38, 5, 0.72f, 0.32f, 0.13f, 0.04f, 180, 360);    // right brow, top
        arc(k, 43, 4, 0.5f, 0.40f, 0, 0.12f, 270, 360);         // nose bridge
        arc(k, 47, 5, 0.5f, 0.58f, 0.1f, 0.04f, 180, 0);        // nose bottom
        arc(k, 52, 6, 0.3f, 0.45f, 0.09f, 0.035f, 180, 510);    // left eye
        arc(k, 58, 6, 0.7f, 0.45f, 0.09f, 0.035f, 180, 510);    // right eye
        arc(k, 64, 4, 0.28f, 0.35f, 0.12f, 0, 180, 360);        // left brow, bottom
        arc(k, 68, 4, 0.72f, 0.35f, 0.12f, 0, 180, 360);        // right brow, bottom
        arc(k, 72, 3, 0.3f, 0.45f, 0, 0.035f, 270, 450);        // left eye top, bottom, centre
        arc(k, 75, 3, 0.7f, 0.45f, 0, 0.035f, 270, 450);        // right eye top, bottom, centre
        arc(k, 78, 6, 0.5f, 0.52f, 0.08f, 0.06f, 180, 450);     // nose sides
        arc(k, 84, 12, 0.5f, 0.78f, 0.17f, 0.07f, 180, 510);    // lips, outer
        arc(k, 96, 8, 0.5f, 0.78f, 0.11f, 0.025f, 180, 495);    // lips, inner
        arc(k, 104, 1, 0.3f, 0.45f, 0, 0, 0, 0);                // left pupil
        arc(k, 105, 1, 0.7f, 0.45f, 0, 0, 0, 0);                // right pupil
        for (int i = 0; i < 212; i += 2) {
            k[i] = left + k[i] * (right + 1 - left);
            k[i + 1] = top + k[i + 1] * (bottom + 1 - top);
        }
        report.keyPoints = k;
        return new FaceDetectionReport[]{report};
    }

    private static boolean skin(int r, int g, int b) {
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15;
    }

    /** n template points (0..1 of the face box) from angle a0 to a1 (degrees) on an ellipse. */
    private static void arc(float[] k, int from, int n, float cx, float cy, float rx, float ry, float a0, float a1) {
        for (int i = 0; i < n; i++) {
            double a = Math.toRadians(a0 + (n > 1 ? (a1 - a0) * i / (n - 1) : 0));
            k[(from + i) * 2] = cx + rx * (float) Math.cos(a);
            k[(from + i) * 2 + 1] = cy + ry * (float) Math.sin(a);
        }
    }
}
