package app.util6;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Size;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * Turns point lists into direct float buffers of (x, y) pairs for GL attributes. Points are divided
 * by the given width and height, so pixel points come out in 0..1.
 */
public class BufferUtil {

    public static FloatBuffer toFloatBuffer(List<PointF> points, float width, float height) {
        return toFloatBuffer(points, width, height, false);
    }

    /** flipY turns y into 1 - y, for images stored upside down relative to GL. */
    public static FloatBuffer toFloatBuffer(List<PointF> points, float width, float height, boolean flipY) {
        float[] coords = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            // Width or height of zero gives Infinity or NaN, not an exception. E.g. (540, 960)
            // over 1080 x 1920 gives (0.5, 0.5).
            coords[i * 2] = p.x / width;
            coords[i * 2 + 1] = flipY ? 1.0f - p.y / height : p.y / height;
        }
        return wrap(coords);
    }

    /** Points in 0..1 of rect are placed in rect and given in 0..1 of the whole canvas size. */
    public static FloatBuffer toFloatBufferInRect(List<PointF> points, Rect rect, Size size) {
        float[] coords = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            // E.g. rect left 100, width 200, x 0.5, canvas width 1000: (100 + 100) / 1000 = 0.2.
            coords[i * 2] = (rect.left + p.x * rect.width()) / size.getWidth();
            coords[i * 2 + 1] = (rect.top + p.y * rect.height()) / size.getHeight();
        }
        return wrap(coords);
    }

    private static FloatBuffer wrap(float[] coords) {
        // Four bytes per float. The buffer is direct and in native order because GL reads its
        // memory as is.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so it is rewound for GL to read from the first pair.
        buffer.put(coords).position(0);
        return buffer;
    }
}
