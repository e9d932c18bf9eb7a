package app.gl.base;

import app.gl4.Texture;

/**
 * Softens the nasolabial folds: the quad from the nose wings to the mouth corners is blurred
 * (radius grows with the face size given by setRegionSize) and blended back through the
 * nasolabial_mask.png mask. setCoords, setMaskRenderer and setRenderContext come first.
 */
public class NasolabialFilter extends MaskBlurFilter {
    private float regionWidth;
    private float regionHeight;

    public void setCoords(float[] vertexCoords, float[] textureCoords) {
        blurFilter.setCoords(vertexCoords, textureCoords);
    }

    /** The face box size in clip units (0..2). */
    public void setRegionSize(float regionWidth, float regionHeight) {
        this.regionWidth = regionWidth;
        this.regionHeight = regionHeight;
    }

    public Texture process(Texture source, int width, int height, float strength) {
        float radius = 2.0f + 4.0f * Math.max(regionWidth, regionHeight);
        return blurAndBlend(source, width, height, strength, radius, "nasolabial_mask.png");
    }
}
