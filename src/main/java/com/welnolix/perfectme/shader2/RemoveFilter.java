package com.welnolix.perfectme.shader2;

import android.opengl.GLES20;

import app.gl6.GlRenderer;
import app.gl6.GlUtil;

/**
 * Texture drawer of the remove screen: draws the result, and the mask overlays blended over it
 * by their alpha. Null matrices mean identity.
 */
public class RemoveFilter extends GlRenderer {

    public void apply(int textureId, float[] textureMatrix, float[] vertexMatrix) {
        apply(textureId, textureMatrix, vertexMatrix, false, false);
    }

    /** flipY turns the picture upside down; blend draws it over the target by its alpha. */
    public void apply(int textureId, float[] textureMatrix, float[] vertexMatrix, boolean flipY, boolean blend) {
        // Blending is switched on only for this draw and then switched off, even if it was on
        // before the call.
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        // flipY replaces the given texture matrix entirely; it is not combined with it.
        draw(flipY ? GlUtil.FLIP_Y_MATRIX : textureMatrix, vertexMatrix, textureId);
        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }
}
