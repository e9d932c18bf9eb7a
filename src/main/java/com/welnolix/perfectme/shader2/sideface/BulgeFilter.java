package com.welnolix.perfectme.shader2.sideface;

import com.welnolix.perfectme.sideface.SideFaceWarpFilter;

/**
 * Mouth bulge: the mouth area (outer lip 84..95, centred between 87 and 93) moves along the facing
 * direction by up to a quarter of the mouth width; a negative intensity pulls it back.
 */
public class BulgeFilter extends SideFaceWarpFilter {
    @Override
    protected int buildPoints(float[] centers, float[] offsets, float[] radii) {
        // The outer-lip corner-to-corner width sets the scale. With a width of 80 px and intensity
        // 1, the mouth moves 20 px inside an 88 px radius.
        float mouthWidth = distance(84, 90);
        float[] dir = facing();
        centers[0] = (px(87) + px(93)) / 2f;
        centers[1] = (py(87) + py(93)) / 2f;
        offsets[0] = dir[0] * mouthWidth * 0.25f * intensity;
        offsets[1] = dir[1] * mouthWidth * 0.25f * intensity;
        radii[0] = mouthWidth * 1.1f;
        return 1;
    }
}
