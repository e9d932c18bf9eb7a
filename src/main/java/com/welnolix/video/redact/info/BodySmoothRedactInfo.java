/*
 * A single strength plus the target index; copy() builds a new instance carrying both values.
 */
package com.welnolix.video.redact.info;

/**
 * Body skin smoothing strength of one segment.
 */
public class BodySmoothRedactInfo extends BasicsRedactInfo {
    public float intensity;

    @Override
    public BodySmoothRedactInfo copy() {
        BodySmoothRedactInfo info = new BodySmoothRedactInfo();
        info.targetIndex = targetIndex;
        info.intensity = intensity;
        return info;
    }
}
