package app.gl.base;

import app.gl4.Texture;

/**
 * Smooths the skin: the face quad is blurred (radius grows with the face scale) and blended back
 * through face_mask_3.png, the smooth-blend mask AcneFilter uses. setPoints, setMaskRenderer and
 * setRenderContext come first.
 */
public class SmoothFilter extends MaskBlurFilter {
    /** The strength is capped at maxIntensity, then scaled by blendFactor (by default neither acts). */
    private float maxIntensity = Float.MAX_VALUE;
    private float blendFactor = 1.0f;
    private Texture segmentMask;

    public void setPoints(float[] vertexCoords, float[] textureCoords) {
        blurFilter.setCoords(vertexCoords, textureCoords);
    }

    public void setMaxIntensity(float maxIntensity) {
        this.maxIntensity = maxIntensity;
    }

    public void setBlendFactor(float blendFactor) {
        this.blendFactor = blendFactor;
    }

    public Texture process(Texture source, int width, int height, float faceScale, float strength) {
        return blurAndBlend(source, width, height, Math.min(strength, maxIntensity) * blendFactor,
                2.0f + 4.0f * faceScale, "face_mask_3.png");
    }

    /** The manual smooth's brush mask (segment mask): render smooths through it only. */
    public void setSegmentMask(Texture segmentMask) {
        this.segmentMask = segmentMask;
    }

    /** The auto strength goes over the face mask as in process, the manual strength through the segment mask. */
    public Texture render(Texture source, int width, int height, float faceScale, float autoStrength, float manualStrength) {
        Texture auto = process(source, width, height, faceScale, autoStrength);
        if (segmentMask == null || manualStrength == 0.0f) {
            return auto;
        }
        Texture output = blurAndBlend(auto, width, height, Math.min(manualStrength, maxIntensity) * blendFactor,
                2.0f + 4.0f * faceScale, segmentMask);
        auto.release();
        return output;
    }
}
