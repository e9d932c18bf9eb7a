/*
 * When timing is on, records a frame timestamp in milliseconds, optionally calling glFinish first
 * so the time includes pending GPU work.
 */
package app.timing;

import android.opengl.GLES20;

public abstract class FrameTimer {

    public static boolean timingEnabled;
    public static long lastTimestamp;

    public static void markFrame(boolean finish) {
        if (!timingEnabled) {
            return;
        } else {
            if (finish) {
                GLES20.glFinish();
            }
            lastTimestamp = System.currentTimeMillis();
        }
    }
}
