/*
 * GL program id, a draw over textures keyed by uniform location, and release.
 */
package com.welnolix.perfectme.render;

import app.gl4.Texture;

import java.util.Map;

public interface RenderPass {
    int getProgram();

    void render(Map<Integer,Texture> t, int h, int w);
    
    void release();
}
