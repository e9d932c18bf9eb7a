// Stand-in for the native CPU pose backend (the real library is not served): init and release do
// nothing, and detect finds at most one person by a plain skin-colour rule, as the face detector
// stand-in (com.alibaba.android.mnnkit.actor.FaceDetector) does: when skin-toned pixels of the
// RGBA input cover at least 2% of it, their bounding box is the person, and the 17 body key points
// (nose, eyes, ears, shoulders, elbows, wrists, hips, knees, ankles, left before right) are laid
// out on a fixed standing-figure template inside it. It returns the person count followed by the
// points' (x, y) in input pixels, and adds the 17 point scores to parts as one float[].
// A picture without skin tones has no person (null).
package cpupose;

import android.content.Context;
import java.nio.ByteBuffer;
import java.util.List;

public class CpuPoseDetector {
    /** The template: x, y of each key point as fractions of the person's box. */
    private static final float[] FIGURE = {
            0.5f, 0.08f, 0.45f, 0.06f, 0.55f, 0.06f, 0.4f, 0.07f, 0.6f, 0.07f,
            0.25f, 0.2f, 0.75f, 0.2f, 0.15f, 0.38f, 0.85f, 0.38f, 0.1f, 0.55f, 0.9f, 0.55f,
            0.35f, 0.55f, 0.65f, 0.55f, 0.35f, 0.75f, 0.65f, 0.75f, 0.35f, 0.95f, 0.65f, 0.95f};

    public static void init(Context context) {
    }

    public static float[] detect(ByteBuffer buffer, int width, int height, List parts) {
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                int r = buffer.get(i) & 0xFF, g = buffer.get(i + 1) & 0xFF, b = buffer.get(i + 2) & 0xFF;
                if (skin(r, g, b)) {
                    count++;
                    left = Math.min(left, x); top = Math.min(top, y); right = Math.max(right, x); bottom = Math.max(bottom, y);
                }
            }
        }
        if (count == 0 || count < width * height / 50) {
            return null;
        }
        float[] points = new float[1 + FIGURE.length];
        points[0] = 1;
        float[] scores = new float[FIGURE.length / 2];
        for (int k = 0; k < FIGURE.length; k += 2) {
            points[1 + k] = left + FIGURE[k] * (right + 1 - left);
            points[2 + k] = top + FIGURE[k + 1] * (bottom + 1 - top);
            scores[k / 2] = 0.9f;
        }
        if (parts != null) {
            parts.add(scores);
        }
        return points;
    }

    private static boolean skin(int r, int g, int b) {
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15;
    }

    public static void release() {
    }
}
