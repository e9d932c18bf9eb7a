/*
 * Directional blur whose vertex shader comes from a raw resource and whose fragment shader comes
 * from a path. render passes the offsets straight through by uniform name.
 */
package com.welnolix.perfectme.filter.effect;

import android.opengl.GLES20;

import com.welnolix.perfectme.R;

import app.effect.gl.ShaderFilter;

public class DirectionalBlurFilter extends ShaderFilter {
    public DirectionalBlurFilter() {
        super(ShaderFilter.readShaderResource(R.raw.directional_blur_vertex_shader)
                , ShaderFilter.beautyShaderPath("59512de5995b6d33bbc104cbcf1dec8f"), true);
    }

    /**
     * Unlike the TextureFilter blurs, the offsets are not divided by a frame size here, so callers
     * pass texture-coordinate steps directly; the program is made current before the uniforms are
     * set.
     */
    public void render(int inputTexture, float widthOffset, float heightOffset){
        GLES20.glUseProgram(programId);
        setInputTexture("inputImageTexture", inputTexture, 0);
        setUniform("texBlurWidthOffset", "1f", widthOffset);
        setUniform("texBlurHeightOffset", "1f", heightOffset);
        super.draw();
    }
}
