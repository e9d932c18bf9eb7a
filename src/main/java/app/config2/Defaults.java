/*
 * Mutable static defaults for enable flag, blend mode, smoothing, whitening and sampling settings.
 */
package app.config2;

public abstract class Defaults {

    public static boolean enabled = true;
    public static int blendMode = 1;

    public static float defaultSmoothness = 0.7f;
    public static float defaultWhitening = 0.7f;

    public static int sampleCount = 4;
    public static float threshold = 0.45f;
    public static int iterations = 3;

}
