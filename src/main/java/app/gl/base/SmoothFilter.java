package app.gl.base;

import app.gl4.Texture;

/**
 * Smooths the skin: the face quad is blurred (radius grows with the face scale) and blended back
 * through face_mask_3.png, the smooth-blend mask AcneFilter uses. setPoints, setMaskRenderer and
 * setRenderContext come first.
 */
public class SmoothFilter extends MaskBlurFilter {

    public void setPoints(float[] vertexCoords, float[] textureCoords) {
        blurFilter.setCoords(vertexCoords, textureCoords);
    }

    public Texture process(Texture source, int width, int height, float faceScale, float strength) {
        return blurAndBlend(source, width, height, strength, 2.0f + 4.0f * faceScale, "face_mask_3.png");
    }
}
