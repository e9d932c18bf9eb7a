/*
 * Runs a single fragment-shader pass over one mask texture. The inline vertex shader multiplies
 * positions by vertexMatrix and texture coordinates by textureMatrix, and the fragment shader is
 * loaded by name.
 */
package app.beauty5;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class AcneMaskFilter extends BaseGlFilter {
    public AcneMaskFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("acne_mask_fsh"),
                true);
    }

    /**
     * The boolean is sent as 1.0 or 0.0 because the useColor uniform is set through the float "1f"
     * path.
     */
    public void render(int maskTexture, float autoIntensity, boolean prefer) {
        GLES20.glUseProgram(programId);
        bindTexture("maskTexture1", maskTexture, 0);
        setUniform("autoIntensity", "1f", autoIntensity);
        setUniform("useColor", "1f", prefer ? 1.0f : 0.0f);
        super.draw();
    }
}
