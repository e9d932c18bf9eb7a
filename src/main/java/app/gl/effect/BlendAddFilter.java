/*
 * Star effect that adds one opacity uniform on top of the base uniforms, taken from params[0], so
 * every draw needs at least one parameter.
 */
package app.gl.effect;

import android.opengl.GLES20;

public class BlendAddFilter extends StarEffect {

    private int opacityLocation;

    public BlendAddFilter() {
        super("tjh_pq_default_vs.glsl", "blend_add.glsl");

        opacityLocation = GLES20.glGetUniformLocation(program, "opacity");
    }

    @Override
    protected void setUniforms(int[] textures, int width, int height, float[] params) {
        super.setUniforms(textures, width, height, params);
        GLES20.glUniform1f(opacityLocation, params[0]);
    }
}
