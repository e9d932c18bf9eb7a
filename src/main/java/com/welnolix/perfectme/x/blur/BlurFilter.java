package com.welnolix.perfectme.x.blur;

import app.gl.ShowFilter2;
import app.gl6.GlUtil;

/**
 * Puts LightSpotTextureView's light-spot frame on the screen. The strength has already been
 * applied by the RadiusBlurFilter pass that made the frame, so the draw itself does not use it.
 */
public class BlurFilter extends ShowFilter2 {
    public void draw(int textureId, float strength) {
        // strength is ignored here, so every strength draws the same frame.
        draw(textureId, GlUtil.CUBE_MATRIX_B, null);
    }
}
