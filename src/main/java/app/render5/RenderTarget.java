/*
 * Surface a filter draws into: reports its size, supplies a texture per draw and is unbound
 * afterwards.
 */
package app.render5;

import app.gl4.Texture;

public interface RenderTarget {
    int getWidth();

    int getHeight();

    Texture obtainTexture(int width, int height);


    void unbind();
}
