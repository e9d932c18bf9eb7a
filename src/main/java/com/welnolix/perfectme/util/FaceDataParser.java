package com.welnolix.perfectme.util;

import android.graphics.PointF;

/**
 * Reads points out of the body landmark arrays: slot 0 holds the body count, then each body takes
 * 34 floats, the (x, y) pairs of its 17 keypoints.
 */
public class FaceDataParser {

    /**
     * Returns null when the body or keypoint lies outside the array.
     */
    public static PointF getBodyPoint(float[] landmarks, int body, int keypoint) {
        if (landmarks == null || body < 0 || keypoint < 0 || keypoint >= 17) {
            return null;
        }
        // Body 1, keypoint 3: 1 + 34 + 6 = 41, so x is read from index 41 and y from 42.
        int pos = 1 + body * 34 + keypoint * 2;
        // Both x and y must fit. The body count in slot 0 is not consulted here.
        if (pos + 1 >= landmarks.length) {
            return null;
        }
        return new PointF(landmarks[pos], landmarks[pos + 1]);
    }

    /**
     * A keypoint that was not found is stored at the origin or at negative coordinates.
     */
    public static boolean isValidPoint(PointF point) {
        // The origin counts as not found, so a point exactly at (0, 0) is rejected.
        return point != null && point.x >= 0 && point.y >= 0 && (point.x != 0 || point.y != 0);
    }
}
