package com.welnolix.perfectme.sideface;

/**
 * Defines the jawline: the contour points on each side of the chin move in toward the chin, by up
 * to an eighth of the face width, more on the side the face turns away from.
 */
public class JawLineFilter extends SideFaceWarpFilter {
    private static final int[] JAW_IDS = {6, 9, 12, 14, 18, 20, 23, 26};

    @Override
    protected int buildPoints(float[] centers, float[] offsets, float[] radii) {
        // The contour end-to-end width is the face width.
        float faceWidth = distance(0, 32);
        float turn = facing()[0];
        for (int i = 0; i < JAW_IDS.length; i++) {
            int id = JAW_IDS[i];
            float dx = px(16) - px(id);
            float dy = py(16) - py(id);
            // At least 1, so that a point lying on the chin does not divide by zero.
            float len = Math.max(1f, (float) Math.hypot(dx, dy));
            // Left-side points (ids below 16) gain when the face turns right, and the reverse.
            float side = id < 16 ? 1f + turn : 1f - turn;
            // side is 0..2 for a turn of -1..1. For a face 400 px wide at intensity 1, a frontal
            // face moves each point 25 px; a full turn gives 50 px on one side and 0 on the other.
            float amount = faceWidth * 0.125f * intensity * side * 0.5f;
            centers[i * 2] = px(id);
            centers[i * 2 + 1] = py(id);
            offsets[i * 2] = dx / len * amount;
            offsets[i * 2 + 1] = dy / len * amount;
            radii[i] = faceWidth * 0.2f;
        }
        return JAW_IDS.length;
    }
}
