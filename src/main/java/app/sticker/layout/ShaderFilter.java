package app.sticker.layout;

import android.opengl.GLES20;

/**
 * The effect engine's plain shader stage: a fragment shader named by the effect layer, drawn
 * over one input texture into the bound target.
 */
public class ShaderFilter extends BaseGlFilter {
    public ShaderFilter(String shaderName) {
        // shaderName is a path under shader/effect/, always paired with the shared blend vertex
        // shader.
        initFromAssets("shader/effect/blend/blend_vs", "shader/effect/" + shaderName);
    }

    public void draw(int textureId) {
        GLES20.glUseProgram(program);
        bindTexture("inputImageTexture", textureId, 0);
        super.draw();
    }
}
