/*
 * Builds padded face rectangles from a landmark array and adjusts each top edge by whether a
 * second detection array holds a matching face. The landmark array has the face count at index 0,
 * then 34 floats per face. The detection array has its count at index 0, then 216 floats per face:
 * four position values and 212 landmark values, which readFaceData reads. detectFaceRects calls
 * findClosestFaceIndex once per face.
 */
package com.welnolix.perfectme.helper;

import android.graphics.PointF;
import android.graphics.RectF;

import com.welnolix.video.view.operate.utils.MathUtils;

import app.util6.LandmarkGeometry;

public abstract class FaceRectDetector {
    public static RectF[] detectFaceRects(float[] blurScores, float[] landmarks, int width, int height) {
        if (landmarks == null) {
            return null;
        }

        // A zero count or a null array gives null, not an empty array, so callers must handle
        // null.
        int faceCount = (int) landmarks[0];
        if (faceCount == 0) {
            return null;
        }

        RectF[] rects = new RectF[faceCount];

        for (int i = 0; i < faceCount; ++i) {
            // Face i's values sit at index+1 through index+34, so the offsets below skip the
            // leading count.
            int index = 34 * i;

            float left = Math.min(landmarks[index + 13], landmarks[index + 25]);
            float right = Math.max(landmarks[index + 11], landmarks[index + 23]);

            float top = Math.min(landmarks[index + 12], landmarks[index + 14]);
            float bottom = Math.max(
                    Math.max(
                            Math.max(landmarks[index + 24], landmarks[index + 26]),
                            Math.max(landmarks[index + 28], landmarks[index + 30])
                    ),
                    Math.max(landmarks[index + 32], landmarks[index + 34])
            );

            float rectWidth = Math.abs(right - left);
            float rectHeight = Math.abs(bottom - top);

            // Widens the box by 15% of its width on each side and lowers the bottom by a tenth of
            // its height; for example, left 100 and right 300 become 70 and 330.
            RectF rect = new RectF(left - rectWidth * .15f, top, right + rectWidth * .15f, bottom + rectHeight / 10f);

            // Dropping the count shifts face i to start at 34*i, the layout findClosestFaceIndex
            // expects.
            float[] copied = new float[landmarks.length - 1];
            System.arraycopy(landmarks, 1, copied, 0, copied.length);
            int closestIndex = findClosestFaceIndex(blurScores, copied, i, width, height);
            // With a match, the top moves to a tenth of the box height above the face's second
            // stored value; without one, the top is raised by a fifth of the box height, and both
            // results clamp at 0.
            if (closestIndex >= 0) {
                PointF center = new PointF(copied[34 * i], copied[34 * i + 1]);
                rect.top = Math.max(center.y - rect.height() * .1f, 0);
            } else {
                rect.top = Math.max(rect.top - rect.height() * .2f, 0);
            }

            rects[i] = rect;
        }

        return rects;
    }

    private static boolean readFaceData(float[] inputData, int faceIndex, float[] faceDetect, float[] facePos) {
        // Record faceIndex spans 216*faceIndex+1 through 216*faceIndex+216; a negative index or a
        // record running past the array gives false.
        int i = faceIndex * 216;
        int j = i + 1;
        int k = j + 216;
        if (faceIndex >= 0 && k <= inputData.length) {
            System.arraycopy(inputData, j, facePos, 0, 4);
            System.arraycopy(inputData, j + 4, faceDetect, 0, 212);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds the detected face whose center lies nearest to the given landmark face, or -1 if none is close enough.
     */
    public static int findClosestFaceIndex(float[] inputData, float[] faceFeatures, int makeupFaceIndex, int width, int height) {
        // Returns -1 when the detection array is missing, its count is below 1, or the requested
        // landmark face lies beyond faceFeatures.
        if (inputData == null || inputData[0] < 1f || faceFeatures == null || makeupFaceIndex * 34 >= faceFeatures.length) {
            return -1;
        }

        PointF makeupCenter = new PointF(faceFeatures[makeupFaceIndex * 34] * width, faceFeatures[makeupFaceIndex * 34 + 1] * height);
        int index = -1;
        float minDistance = Float.MAX_VALUE;

        final float[] faceDetect = new float[212];
        final float[] facePos = new float[4];
        final int faceCount = (int) inputData[0];

        for (int i = 0; i < faceCount; i++) {
            if (!readFaceData(inputData, i, faceDetect, facePos)) {
                continue;
            }

            LandmarkGeometry.toPixelCoords(faceDetect, width, height);
            LandmarkGeometry.toPixelCoords(facePos, width, height);


            PointF center = new PointF(faceDetect[92], faceDetect[93]);
            float distance = MathUtils.distance(makeupCenter.x, makeupCenter.y, center.x, center.y);
            RectF faceRect = new RectF(facePos[0], facePos[1], facePos[2], facePos[3]);
            // A face farther away than 0.6 of its position box diagonal is ignored: a box from
            // (100,100) to (400,500) has diagonal 500, so a distance of 320 is skipped and one of
            // 250 is kept.
            if (distance > MathUtils.distance(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom) * 0.6f) {
                continue;
            }

            if (distance < minDistance) {
                minDistance = distance;
                index = i;
            }
        }
        return index;
    }
}
