/*
 * Keeps the current renderer and face frame in static fields shared by all callers; setSource also
 * caches the frame as a float array, or null when cleared.
 */
package app.render4;

import facedata.EyePoints;
import facedata.FaceFrame;

public abstract class RenderState2 {
    public static float[] buffer;
    public static float[] matrix;
    public static EyePoints renderer;
    public static FaceFrame source;

    public static void setRenderer(EyePoints eyepoints) {
        renderer = eyepoints;
    }

    public static void setSource(FaceFrame faceframe) {
        source = faceframe;
        if (faceframe == null) {
            matrix = null;
        } else {
            matrix = faceframe.toFloatArray();
        }
    }
}
