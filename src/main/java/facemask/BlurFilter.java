package facemask;

import filter.blur.GaussianBlur;

/** Separable gaussian blur pass of FaceMaskFilter: one axis per call, step given in texels. */
public class BlurFilter extends GaussianBlur {

    /**
     * Blurs one axis per call: give a zero offset for the axis not blurred.
     */
    public void applyBlur(int texture, float texelWidthOffset, float texelHeightOffset) {
        drawBlur(texture, texelWidthOffset, texelHeightOffset);
    }
}
