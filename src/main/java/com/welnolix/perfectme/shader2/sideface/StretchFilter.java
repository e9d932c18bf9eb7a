package com.welnolix.perfectme.shader2.sideface;

import com.welnolix.perfectme.sideface.SideFaceWarpFilter;

/**
 * Profile stretch: the nose (46 and 49) and the chin (16) move along the facing direction, so the
 * profile is drawn out (positive intensity) or flattened (negative).
 */
public class StretchFilter extends SideFaceWarpFilter {
    private static final int[] IDS = {46, 49, 16};

    @Override
    protected int buildPoints(float[] centers, float[] offsets, float[] radii) {
        // The nose-to-chin distance is the unit. A unit of 200 px at intensity 1 moves each point
        // 16 px inside a 90 px radius.
        float unit = distance(46, 16);
        float[] dir = facing();
        for (int i = 0; i < IDS.length; i++) {
            centers[i * 2] = px(IDS[i]);
            centers[i * 2 + 1] = py(IDS[i]);
            offsets[i * 2] = dir[0] * unit * 0.08f * intensity;
            offsets[i * 2 + 1] = dir[1] * unit * 0.08f * intensity;
            radii[i] = unit * 0.45f;
        }
        return IDS.length;
    }
}
