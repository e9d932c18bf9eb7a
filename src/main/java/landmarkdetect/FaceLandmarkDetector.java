package landmarkdetect;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.Arrays;
import java.util.List;

import app.engine.FaceDetectionManager;

/**
 * Face landmarks of a still picture, over the app's MNN face engine (FaceDetectionManager).
 * Each face comes as 560 landmark values (the 106 detected points followed by the extended mesh
 * points) and then its 4 rect values.
 */
public abstract class FaceLandmarkDetector {

    /** Every face of the bitmap; singleDetection gives coordinates in -1..1 instead of pixels. */
    public static List<float[]> detectAllLandmarks(Bitmap bitmap, boolean singleDetection) {
        return FaceDetectionManager.getInstance().detectFacesInBitmap(bitmap, singleDetection);
    }

    /**
     * Landmarks of the face found in faceRect (pixels): of the faces detected on the bitmap, the
     * one whose rect overlaps faceRect most; null when none overlaps.
     */
    public static float[] detectLandmarks(RectF faceRect, Bitmap bitmap) {
        if (faceRect == null) {
            return null;
        }
        float[] best = null;
        float bestArea = 0;
        // Pixel coordinates, to compare with faceRect.
        for (float[] face : detectAllLandmarks(bitmap, false)) {
            int n = face.length;
            // The last four values, read as left, top, right, bottom.
            RectF overlap = new RectF(face[n - 4], face[n - 3], face[n - 2], face[n - 1]);
            // intersect shrinks overlap to the shared area; strict > keeps the first face on ties.
            if (overlap.intersect(faceRect) && overlap.width() * overlap.height() > bestArea) {
                bestArea = overlap.width() * overlap.height();
                best = face;
            }
        }
        return best;
    }

    /** The 212-value layout (106 points) of a 560-value array: its leading detected points. */
    public static float[] reduceLandmarks(float[] landmarks) {
        // The first 212 values are the 106 x,y pairs; the rest is dropped.
        return Arrays.copyOf(landmarks, 212);
    }

    /** The 212-value layout of a detector output (landmarks followed by the face rect). */
    public static float[] convertLandmarks(float[] detected) {
        // Same as reduceLandmarks: the trailing rect values fall beyond the first 212.
        return reduceLandmarks(detected);
    }
}
