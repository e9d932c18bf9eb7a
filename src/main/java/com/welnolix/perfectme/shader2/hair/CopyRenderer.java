package com.welnolix.perfectme.shader2.hair;

import android.opengl.GLES20;

import app.gl6.GlRenderer;

/**
 * Copies a texture into the bound target at the given size.
 */
public class CopyRenderer extends GlRenderer {

    public void copy(int textureId, int width, int height) {
        // The viewport is left at this size after the copy.
        GLES20.glViewport(0, 0, width, height);
        draw(null, null, textureId);
    }
}
