package app.gl.base;

import app.gl4.Texture;

/**
 * Softens the eye bags: the eye quad is blurred (radius grows with the face size) and blended back
 * through the eyebag_mask.png mask. setCoords, setMaskRenderer and setRenderContext come first.
 */
public class EyebagFilter extends MaskBlurFilter {

    public void setCoords(float[] vertexCoords, float[] textureCoords) {
        blurFilter.setCoords(vertexCoords, textureCoords);
    }

    /** faceScale is the face box as a share of the frame (x, y). */
    public Texture process(Texture source, int width, int height, float strength, float[] points, float[] faceScale) {
        // The radius is 2 plus 8 times the larger face share; (0.3, 0.5) gives 6. faceScale needs
        // two entries.
        float radius = 2.0f + 8.0f * Math.max(faceScale[0], faceScale[1]);
        return blurAndBlend(source, width, height, strength, radius, "eyebag_mask.png");
    }
}
