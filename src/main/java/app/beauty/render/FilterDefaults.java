/*
 * Holds mutable public static float defaults for shadow, highlight, midtone and tone amounts, blur
 * radius and maximum contrast.
 */
package app.beauty.render;

public abstract class FilterDefaults {
    public static float shadowAmount = 0.50f;
    public static float blurRadius = 0.07f;
    public static float maxContrast = 4f;
    public static float highlightAmount = 0.2f;
    public static float shadowTone = 0.1f;
    public static float highlightTone = 0.1f;
    public static float midtoneAmount = 0.2f;
}
