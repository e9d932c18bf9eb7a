// Stand-in for the Alibaba MNNKit face detection SDK, which is not served: a detection engine is
// not rebuilt here. Flip applied to the input.
package com.alibaba.android.mnnkit.entity;

public enum MNNFlipType {
    FLIP_NONE
}
