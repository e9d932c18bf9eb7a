/*
 * Shader filter that combines four bound textures under one float intensity uniform, drawn with
 * the shared pass-through vertex shader.
 */
package app.beauty3;

import app.gl.base.BaseGlFilter;

import android.opengl.GLES20;

public class IntensityFilter extends BaseGlFilter {
    private int intensityLocation;

    public IntensityFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("e75c99d908130f687e22c8d19a4bd3f4"), true);
        this.intensityLocation = -1;
        // Looked up once after the program is built. If the uniform is not active, GL returns -1,
        // and glUniform1f on -1 is ignored.
        this.intensityLocation = GLES20.glGetUniformLocation(this.programId, "intensity");
    }

    /**
     * Binds the textures to units 0 through 3 in order and draws into the caller's bound target.
     */
    public void renderQuad(int backgroundTexture, int vertexBuffer, int quadVertexBuffer, int quadTextureBuffer, int inputTexture, int blurTexture, float intensity) {
        GLES20.glUseProgram(this.programId);

        bindTexture("inputImageTexture", backgroundTexture, 0);

        bindTexture("inputImageTexture2", vertexBuffer, 1);

        bindTexture("inputImageTexture3", quadVertexBuffer, 2);

        bindTexture("inputImageTexture4", quadTextureBuffer, 3);

        GLES20.glUniform1f(this.intensityLocation, intensity);
        super.draw();
    }
}
