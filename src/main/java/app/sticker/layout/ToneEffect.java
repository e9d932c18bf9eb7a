/*
 * Base for tone adjustments that apply one pass to a texture with a parameter array. The
 * two-argument constructor reads both shader files from the tone asset folder and passes them on
 * as source.
 */
package app.sticker.layout;

public abstract class ToneEffect extends BaseGlFilter {
    public abstract void applyEffect(int texture, float[] params, int width, int height);

    protected float lerp(float v, float min, float max) {
        return min + (max - min) * v;
    }

    /**
     * Example: v = 0.25, mid 1, min 0, max 3 gives 0.5; v = 0.75 gives 2.
     */
    protected float piecewiseMix(float v, float mid, float min, float max) {
        return v < 0.5f
                ? mid - (mid - min) * (0.5f - v) * 2f
                : v > 0.5f ? mid + (max - mid) * (v - 0.5f) * 2f : mid;
    }

    public ToneEffect(String vertex, String fragment, boolean rawShader) {
        super(vertex, fragment, rawShader);
    }

    public ToneEffect(String vertex, String fragment) {
        super(readShaderAsset("shader/effect/tone/", vertex), readShaderAsset("shader/effect/tone/", fragment), true);
    }

    /**
     * Maps -1..1 onto 0..1, so -1 gives 0 and 0 gives 0.5.
     */
    protected float remapToUnit(float v) {
        return (v + 1f) / 2f;
    }
}
