/*
 * A FocusRotateBase built with the fragment shader focus_rotate_devide.fsh.
 */
package image.effect;

import app.gl6.GlUtil;

public class FocusRotateFilter extends FocusRotateBase {

    public FocusRotateFilter() {
        super(GlUtil.loadShaderFromAsset("shader/effect/blur/focus_rotate_devide.fsh"));
    }
}
