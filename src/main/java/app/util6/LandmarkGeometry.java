/*
 * Converts landmark arrays between normalised [−1, 1] coordinates, pixel coordinates and
 * rect-relative coordinates, and reads faces, points and boxes out of flat float arrays. The
 * layouts are fixed by constant offsets: a 216-float stride per face for boxes and face
 * extraction, a 34-float stride after one leading float for face points, and plain interleaved x,y
 * pairs elsewhere. normalizeInRect and toPixelCoords write in place.
 */
package app.util6;

import android.graphics.PointF;
import android.graphics.RectF;

public abstract class LandmarkGeometry {
    /**
     * Returns the angle in degrees, within [−180, 180], of the segment between the points at
     * indices 208–209 and 210–211. Each point is first mapped from [−1, 1] to pixels as (0.5 +
     * 0.5v)·size, with no y flip.
     */
    public static float angleDegrees(float[] landmarks, int imageWidth, int imageHeight) {
        PointF p1 = new PointF(
                (0.5f + landmarks[208] * 0.5f) * imageWidth,
                (0.5f + landmarks[209] * 0.5f) * imageHeight
        );
        PointF p2 = new PointF(
                (0.5f + landmarks[210] * 0.5f) * imageWidth,
                (0.5f + landmarks[211] * 0.5f) * imageHeight
        );
        return (float) (Math.atan2(p2.y - p1.y, p2.x - p1.x) / 3.141592653589793d * 180.0d);
    }

    public static float angleRadians(float[] landmarks, int imageWidth, int imageHeight) {
        return (float) ((3.141592653589793d * ((double) angleDegrees(landmarks, imageWidth, imageHeight))) / 180.0d);
    }

    /**
     * Same computation as angleRadians.
     */
    public static float angleRadiansCopy(float[] landmarks, int imageWidth, int imageHeight) {
        return (float) ((3.141592653589793d * ((double) angleDegrees(landmarks, imageWidth, imageHeight))) / 180.0d);
    }

    /**
     * Rewrites consecutive x,y pairs from startIndex relative to rect, so its top-left maps to
     * (0,0) and its bottom-right to (1,1). For example, left 10, top 20 and size 100×50 turn
     * (60,45) into (0.5,0.5). An odd final element is left untouched.
     */
    public static void normalizeInRect(float[] coords, int startIndex, int elementCount, RectF rect) {
        for (int i = 0; i < elementCount - 1; i += 2) {
            coords[startIndex + i] = (coords[startIndex + i] - rect.left) / rect.width();
            coords[startIndex + i + 1] = (coords[startIndex + i + 1] - rect.top) / rect.height();
        }
    }

    public static void normalizeToRect(float[] coords, RectF rect) {
        normalizeInRect(coords, 0, coords.length, rect);
    }

    /**
     * With a unit-sized image and zero scale, only the 20% upward extension remains, in [0,1]
     * coordinates with y flipped.
     */
    public static RectF[] toBoxes(float[] landmarks) {
        return toBoxesScaled(landmarks, 0.0f, 1, 1);
    }

    /**
     * For each 216-float face, entries start+1 to start+4 are left, top, right and bottom in [−1,
     * 1] with y pointing up. They are mapped to pixels with y flipped, the top is raised by 20% of
     * the height, then each side is padded by scaleFactor times the width or the new height and
     * clamped to the image. Example: a 100×100 image, (−0.5, 0.5, 0.5, −0.5) and scale 0.1 give
     * box 25,25,75,75, top 15, padding 5 and 6, and the result (20, 9, 80, 81). Fewer than 216
     * floats give null.
     */
    public static RectF[] toBoxesScaled(float[] landmarks, float scaleFactor, int imageWidth, int imageHeight) {
        if (landmarks == null) {
            return null;
        }
        float[] params = landmarks;
        int faceCount = params.length / 216;
        if (faceCount == 0) {
            return null;
        }
        RectF[] result = new RectF[faceCount];
        for (int i = 0; i < result.length; i++) {
            int start = i * 216;
            float left = (((float) imageWidth) * 0.5f * params[start + 1]) + (((float) imageWidth) * 0.5f);
            float top = (((float) imageHeight) * 1.0f) - ((((float) imageHeight) * 0.5f * params[start + 2]) + (((float) imageHeight) * 0.5f));
            float right = (((float) imageWidth) * 0.5f * params[start + 3]) + (((float) imageWidth) * 0.5f);
            float bottom = (((float) imageHeight) * 1.0f) - ((((float) imageHeight) * 0.5f * params[start + 4]) + (((float) imageHeight) * 0.5f));
            float h = bottom - top;
            top = Math.max(0.0f, top - (0.2f * h));
            float h2 = bottom - top;
            float w = (right - left) * scaleFactor;
            h2 *= scaleFactor;
            top = Math.max(0.0f, top - h2);
            left = Math.max(0.0f, left - w);
            bottom = Math.min(((float) imageHeight) * 1.0f, bottom + h2);
            result[i] = new RectF(left, top, Math.min(((float) imageWidth) * 1.0f, right + w), bottom);
        }
        return result;
    }

    /**
     * Copies face faceIndex, which starts one float after 216·faceIndex: 4 leading values go into
     * paramsBuffer and the remaining 212 into outputBuffer. Returns false without copying when the
     * index is negative or the face would run past the input.
     */
    public static boolean extractFace(float[] input, int faceIndex, float[] outputBuffer, float[] paramsBuffer) {
        int offset = 1 + (216 * faceIndex);
        if (faceIndex < 0 || offset + 216 > input.length) {
            return false;
        }
        System.arraycopy(input, offset, paramsBuffer, 0, 4);
        System.arraycopy(input, offset + 4, outputBuffer, 0, 212);
        return true;
    }

    /**
     * Faces are 34 floats after a single leading value, read as x,y pairs: faceIndex 1 with
     * pointIndex 2 reads entries 39 and 40. Only the face's extent is checked, not pointIndex; a
     * null or short array gives (0,0).
     */
    public static PointF getFacePoint(float[] landmarks, int faceIndex, int pointIndex) {
        float px = 0.0f;
        float py = 0.0f;
        if (landmarks != null && landmarks.length >= (34 * (faceIndex + 1)) + 1) {
            int base = (faceIndex * 34) + 1;
            px = landmarks[base + (pointIndex * 2)];
            py = landmarks[base + (pointIndex * 2) + 1];
        }
        return new PointF(px, py);
    }

    /**
     * Reads interleaved x,y pairs, so index 3 reads entries 6 and 7; pointAt gives the same result
     * through getX and getY.
     */
    public static PointF getPoint(float[] landmarks, int index) {
        return new PointF(landmarks[index * 2], landmarks[(index * 2) + 1]);
    }

    public static PointF pointAt(float[] landmarks, int index) {
        return new PointF(getX(landmarks, index), getY(landmarks, index));
    }

    public static float getX(float[] landmarks, int index) {
        return landmarks[index * 2];
    }

    public static float getY(float[] landmarks, int index) {
        return landmarks[(index * 2) + 1];
    }

    /**
     * Both bounds are inclusive.
     */
    public static boolean isInUnitRange(PointF p) {
        return p.x >= 0.0f && p.x <= 1.0f && p.y >= 0.0f && p.y <= 1.0f;
    }

    /**
     * A unit size maps coordinates into [0, 1] with y flipped.
     */
    public static void toPixelCoordsUnit(float[] landmarks) {
        toPixelCoords(landmarks, 1, 1);
    }

    /**
     * Maps each pair in place from [−1, 1] to pixels with y flipped: x=0, y=0.5 on a 200×100 image
     * become (100, 25). A trailing odd element is skipped.
     */
    public static void toPixelCoords(float[] landmarks, int imageWidth, int imageHeight) {
        for (int i = 0; i < landmarks.length / 2; i++) {
            landmarks[i*2] = ((landmarks[i*2] + 1.0f) / 2.0f) * imageWidth;
            landmarks[(i*2)+1] = (1.0f - ((landmarks[(i*2)+1] + 1.0f) / 2.0f)) * imageHeight;
        }
    }
}
