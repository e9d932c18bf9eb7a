package detect;

import android.graphics.Rect;

import com.welnolix.perfectme.bean.Size;

/**
 * Face results packed as MoleDetector.packFaces writes them: the count at index 0, then 216
 * values per face (the 4 box values, then 106 landmark points), all as x, y pairs.
 */
public abstract class DetectResultUtil {

    /**
     * 4 box values plus 106 points of 2 values each: 4 + 212 = 216 floats per face.
     */
    private static final int FACE_SIZE = 216;

    /**
     * The buffer size detection runs at for a width x height picture; rotation is 0, 90, 180 or
     * 270 degrees, and a quarter turn swaps the sides.
     */
    public static Size fitSize(int width, int height, int rotation) {
        // E.g. 1280x720 at 90 degrees gives 720x1280.
        return rotation % 180 == 0 ? new Size(width, height) : new Size(height, width);
    }

    /**
     * Maps pixel points of the width x height detection buffer to 0..1 of the input picture. With
     * a rect the buffer held only that part of the input, e.g. x 50 of a 100 px buffer for a rect
     * from 200 to 400 in a 1000 px input gives (200 + 100) / 1000 = 0.3.
     */
    public static float[] mapToInput(float[] data, int width, int height, int inputWidth, int inputHeight, Rect rect) {
        float scaleX = rect == null ? 1f : rect.width() / (float) width;
        float scaleY = rect == null ? 1f : rect.height() / (float) height;
        float left = rect == null ? 0f : rect.left;
        float top = rect == null ? 0f : rect.top;
        // Without a rect, points are divided by the buffer's own size; with one, by the input's
        // size.
        float w = rect == null ? width : inputWidth;
        float h = rect == null ? height : inputHeight;
        int count = (int) data[0];
        // Changes data in place and returns the same array; index 0 holds the count and is left
        // alone.
        for (int i = 1; i < 1 + count * FACE_SIZE; i += 2) {
            data[i] = (data[i] * scaleX + left) / w;
            data[i + 1] = (data[i + 1] * scaleY + top) / h;
        }
        return data;
    }

    /**
     * 0..1 points to GL coordinates, -1..1 with y up, as the face caches hold them (see
     * MeldeVexPlate): x 0.25 gives -0.5, y 0.25 gives 0.5.
     */
    public static float[] normalize(float[] data) {
        int count = (int) data[0];
        for (int i = 1; i < 1 + count * FACE_SIZE; i += 2) {
            data[i] = data[i] * 2f - 1f;
            // Flips y, since 0..1 runs downwards and GL y runs upwards.
            data[i + 1] = (0.5f - data[i + 1]) * 2f;
        }
        return data;
    }
}
