// Stand-in for the Alibaba MNNKit face detection SDK, which is not served: a detection engine is
// not rebuilt here. Pixel layouts of the input.
package com.alibaba.android.mnnkit.entity;

public enum MNNCVImageFormat {
    RGBA, RGB, BGR, GRAY, BGRA
}
