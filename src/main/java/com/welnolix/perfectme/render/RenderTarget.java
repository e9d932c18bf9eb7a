/*
 * Output size, a fresh texture GlFilter renders into, and an unbind afterwards.
 */
package com.welnolix.perfectme.render;

import app.gl4.Texture;

public interface RenderTarget {
    int getWidth();

    int getHeight();

    Texture obtainTexture(int width, int height);

    void unbind();
}
