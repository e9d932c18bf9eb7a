// Stand-in for the Alibaba MNNKit face detection SDK, which is not served: a detection engine is
// not rebuilt here. One detected face: its box and key points.
package com.alibaba.android.mnnkit.entity;

import android.graphics.Rect;

public class FaceDetectionReport {
    public Rect rect;
    public float[] keyPoints;
}
