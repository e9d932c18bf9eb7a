/*
 * Chains three passes, added in this order: drawing the original, a focus stage and a focus-rotate
 * stage. Only the focus stage receives the angle and radius set here.
 */
package image.effect;

import app.kernel.KernelRenderer;

public class CenterBlurFilter extends KernelRenderer {


    private DrawOriginalFilter drawOriginal = new DrawOriginalFilter();
    private FocusRotateBase focusBase = new FocusRotateBase();
    private FocusRotateFilter focusRotate = new FocusRotateFilter();

    public CenterBlurFilter() {
        addFilter(drawOriginal);
        addFilter(focusBase);
        addFilter(focusRotate);
    }

    public void setFocusAngle(float angle) {
        focusBase.setAngle(angle);
    }

    public void setFocusRadius(float radius) {
        focusBase.setRadius(radius);
    }


}
