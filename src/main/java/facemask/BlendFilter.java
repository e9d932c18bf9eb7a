package facemask;

import filter.blur.GaussianBlur;

/** The softer separable blur of FaceMaskFilter, run on the sharpened face crop at 360 px. */
public class BlendFilter extends GaussianBlur {

    /**
     * Blurs one axis per call: pass (1/w, 0), then (0, 1/h).
     */
    public void applyBlur(int texture, float texelWidthOffset, float texelHeightOffset) {
        drawBlur(texture, texelWidthOffset, texelHeightOffset);
    }
}
