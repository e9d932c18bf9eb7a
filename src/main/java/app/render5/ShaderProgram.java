/*
 * Program a GlFilter draws with: it takes input textures keyed by uniform location plus an output
 * size, and reports readiness and its GL id.
 */
package app.render5;

import app.gl4.Texture;

import java.util.Map;

public interface ShaderProgram {

    void draw(Map<Integer, Texture> inputTextures, int width, int height);

    boolean isReady();

    int getProgramId();

    void release();
}
