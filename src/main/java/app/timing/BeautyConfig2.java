/*
 * Global mutable tuning values for smoothing, whitening, blur, zoom and debugging, shared through
 * static fields.
 */
package app.timing;

public abstract class BeautyConfig2 {
    public static boolean debugEnabled = true;
    public static float smoothStrength = 0.8F;
    public static int smoothRadius = 3;
    public static float whitenStrength = 0.4F;
    public static float blurStrength = 0.5F;
    public static float maxZoom = 5.0F;
}
